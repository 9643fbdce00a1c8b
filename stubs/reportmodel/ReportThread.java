// Stand-in for a Crashlytics report thread (name, importance, frames).
package reportmodel;

public final class ReportThread {
    public final String name;
    public final int importance;
    public final FrameList frames;

    public ReportThread(String name, int importance, FrameList frames) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }
}
