// Stand-in for the Firebase components Provider: hands out a component instance.
package deferred;

public interface ComponentProvider<T> {
    T get();
}
