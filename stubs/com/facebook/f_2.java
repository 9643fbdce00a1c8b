// Stand-in for the Facebook SDK settings holder (obfuscated name f_2): the enabled logging
// behaviours (a) and the application context (i_3), null until the SDK is initialized.
package com.facebook;

import android.content.Context;

import java.util.HashSet;

public final class f_2 {
    public static final HashSet<l_2> a = new HashSet<>();
    public static Context i_3;

    private f_2() {
    }
}
