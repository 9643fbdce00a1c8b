// Stand-in for the Remote Config fetch handler: its fetch response type. Only the
// TargetCallbacks/SharedCallbacks continuations use it.
package com.google.firebase.remoteconfig.internal;

public final class ConfigFetchHandler {
    private ConfigFetchHandler() {
    }

    /** The result of one fetch. */
    public static final class FetchResponse {
    }
}
