// Stand-in for the Crashlytics deferred native-component proxy: holds the component once it is
// available (TargetCallbacks kind 10 sets it).
package crash;

import java.util.concurrent.atomic.AtomicReference;

public final class NativeComponentDeferred {
    public final AtomicReference<NativeComponent> component = new AtomicReference<>();
}
