// Stand-in for the Remote Config fetch handler (obfuscated name c_2): its fetch response type a_2
// and its retry back-off table k (minutes, doubling). Only the a_2/b_2 callbacks use them.
package com.google.firebase.remoteconfig.internal;

public final class c_2 {
    public static final int[] k = {2, 4, 8, 16, 32, 64, 128, 256};

    private c_2() {
    }

    /** The result of one fetch. */
    public static final class a_2 {
    }
}
