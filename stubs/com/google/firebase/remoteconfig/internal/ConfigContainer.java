// Stand-in for the Remote Config fetched-values container: a type only.
package com.google.firebase.remoteconfig.internal;

public final class ConfigContainer {
}
