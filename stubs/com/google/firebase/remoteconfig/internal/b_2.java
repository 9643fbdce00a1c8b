// Stand-in for the Remote Config fetched-values container (obfuscated name b_2): a type only.
package com.google.firebase.remoteconfig.internal;

public final class b_2 {
}
