// Stand-in for the Firebase library version component: its extractor reads a value (here the
// device type) from a context.
package versions;

public interface VersionComponent {
    interface Extractor<T> {
        String detectDeviceType(T context);
    }
}
