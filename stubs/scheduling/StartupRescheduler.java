// Stand-in for the datatransport work initializer: at start every stored delivery context is
// handed to the scheduler again (TargetCallbacks kind 6 does the loop).
package scheduling;

import contexts.DeliveryContext;

public final class StartupRescheduler {
    public interface ContextStore {
        Iterable<DeliveryContext> loadContexts();
    }

    public interface Scheduler {
        void schedule(DeliveryContext context, int attempt);
    }

    public final ContextStore store;
    public final Scheduler scheduler;

    public StartupRescheduler(ContextStore store, Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
