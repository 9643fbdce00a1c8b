/*
 * Creates one process-wide pair of executors on the first getInstance call; the method is
 * synchronized so that concurrent first calls cannot create two.
 */
package viewmodel;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/* The executors the view models share: background for database work, networkIO for fetches. */
public class AppExecutors {
    private static AppExecutors instance;

    /**
     * Runs database tasks one at a time in submission order.
     */
    public final Executor background = Executors.newSingleThreadExecutor();
    public final Executor networkIO = Executors.newFixedThreadPool(3);

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }
}
