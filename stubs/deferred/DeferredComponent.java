// Stand-in for the Firebase components Deferred: a component that becomes available later,
// announced to its Handler.
package deferred;

public interface DeferredComponent<T> {
    interface Handler<T> {
        void onNativeComponentAvailable(ComponentProvider<T> provider);
    }
}
