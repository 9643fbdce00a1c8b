// Stand-in for a datatransport event-store unit of work run inside the store's critical section.
package storage;

public interface StorageTask {
    Object perform();
}
