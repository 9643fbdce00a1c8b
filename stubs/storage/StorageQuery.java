// Stand-in for a datatransport event-store read run inside the store's critical section.
package storage;

public interface StorageQuery {
    Object query();
}
