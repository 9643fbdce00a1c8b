// Stand-in for the datatransport work initializer: at start every stored transport context is
// handed to the scheduler again (TargetCallbacks kind 6 does the loop).
package scheduling;

import com.google.android.datatransport.runtime.TransportContext;

public final class StartupRescheduler {
    public interface ContextStore {
        Iterable<TransportContext> loadContexts();
    }

    public interface Scheduler {
        void schedule(TransportContext context, int attempt);
    }

    public final ContextStore store;
    public final Scheduler scheduler;

    public StartupRescheduler(ContextStore store, Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
