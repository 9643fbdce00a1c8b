// Stand-in for the Crashlytics report with its session id: the report sent and the file it came from.
package reports;

import java.io.File;

public final class ReportResult {
    private final String identifier;
    private final File reportFile;

    public ReportResult(String identifier, File reportFile) {
        this.identifier = identifier;
        this.reportFile = reportFile;
    }

    public String getIdentifier() {
        return identifier;
    }

    public File getReportFile() {
        return reportFile;
    }
}
