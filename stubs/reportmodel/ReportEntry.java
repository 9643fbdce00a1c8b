// Stand-in for a Crashlytics report custom attribute (key and value).
package reportmodel;

public final class ReportEntry {
    public final String key;
    public final String value;

    public ReportEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
