// Stand-in for the Crashlytics native (NDK) crash component: a type only.
package crash;

public interface NativeComponent {
}
