// Stand-in for the Facebook SDK Validate helper (obfuscated name e0_2): h() fails when the SDK
// has no application context yet.
package com.facebook.internal;

import com.facebook.f_2;

public final class e0_2 {
    private e0_2() {
    }

    public static void h() {
        if (f_2.i_3 == null) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
    }
}
