// Stand-in for the datatransport synchronization guard: the code it runs as one critical section.
package sync;

public interface SyncGuard {
    interface CriticalSection<T> {
        T execute();
    }
}
