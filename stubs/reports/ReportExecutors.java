// Stand-in for the Crashlytics background executor.
package reports;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReportExecutors {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ReportExecutors() {
    }
}
