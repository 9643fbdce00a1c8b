// Stand-in for the datatransport SQLite event store's helper types (named FeedSettingsFragment in
// this code; unrelated to app.entrylist.FeedSettingsFragment): the cursor Function, the event
// metadata KeyValuePair and the payload encoding.
package storage;

import java.util.Objects;

import transport.Encoding;

public final class FeedSettingsFragment {
    public static final Encoding DEFAULT_ENCODING = new Encoding();

    private FeedSettingsFragment() {
    }

    public interface Function<T, U> {
        U apply(T input);
    }

    public static final class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value, Object unused) {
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
