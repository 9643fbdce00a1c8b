// Stand-in for the Crashlytics session reporting coordinator: the sender whose enqueue results
// TargetCallbacks kind 11 handles. A type only.
package reports;

public class ReportSender {
}
