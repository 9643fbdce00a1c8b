// Stand-in for a Crashlytics crash report: its session, time, threads and custom attributes.
package reportmodel;

import java.util.List;

public final class CrashReport {
    public final String sessionId;
    public final long timestamp;
    public final List<ReportThread> threads;
    public final List<ReportEntry> customAttributes;

    public CrashReport(String sessionId, long timestamp, List<ReportThread> threads, List<ReportEntry> customAttributes) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.threads = threads;
        this.customAttributes = customAttributes;
    }
}
