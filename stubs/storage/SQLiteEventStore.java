// Stand-in for the datatransport SQLite event store's helper types: the cursor Function and the
// event metadata KeyValuePair.
package storage;

import java.util.Objects;

public final class SQLiteEventStore {
    /**
     * This stub allows no instances, unlike the real store, which is instantiated.
     */
    private SQLiteEventStore() {
    }

    public interface Function<T, U> {
        U apply(T input);
    }

    public static final class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof KeyValuePair && Objects.equals(key, ((KeyValuePair) o).key)
                    && Objects.equals(value, ((KeyValuePair) o).value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, value);
        }
    }
}
