// Stand-in for a Crashlytics report thread (name, importance, frames); named SearchObserver in
// this code, unrelated to app.entrylist.SearchObserver.
package reportmodel;

public final class SearchObserver {
    public final String name;
    public final int importance;
    public final FrameList frames;

    public SearchObserver(String name, int importance, FrameList frames, Object unused) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }
}
