/*
 * Static helpers shared by the detail tests. They reset WorkManager and view-model factory statics
 * for each test's application, run database work on one background thread and block for its
 * result, advance the main looper until a condition holds, and find a view of a given class in a
 * view tree.
 */
package app.entrylist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import feed.reader.app.MyApplication;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The tests' shared helpers: waiting on the main looper, database work off it (Room refuses it), fresh statics. */
public final class DetailTestSupport {
    /**
     * One single thread, kept for the life of the process, so database work from every test runs
     * in submission order.
     */
    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();

    private DetailTestSupport() {
    }

    /**
     * WorkManager and the AndroidViewModel factory keep the first test's application in statics;
     * each test's application gets its own.
     */
    public static void freshStatics(MyApplication app) {
        Configuration config = app.getWorkManagerConfiguration();
        // A new WorkManager built from the current application's configuration replaces the global
        // delegate.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        try {
            // Clearing the private sInstance field through reflection makes the next
            // AndroidViewModelFactory bind to the current application; any reflection failure
            // fails the test.
            java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <T> T bg(Callable<T> work) {
        try {
            // This blocks until the work finishes. Exceptions, including assertion failures thrown
            // inside the work, come back as an AssertionError on the calling thread.
            return DB_THREAD.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        // The condition is checked before any waiting, so a condition that already holds costs
        // nothing. The real 10 ms sleep in each round lets background threads make progress while
        // the looper clock advances.
        for (int i = 0; i < 1500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and pre-order: the root itself is tested first, then each
        // child subtree in index order, and the first match wins; null means no match.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
