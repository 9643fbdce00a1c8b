// Stand-in for the Facebook SDK AttributionIdentifiers (obfuscated name b_2): the device's
// advertising ids. Ad services are not rebuilt: c() gives identifiers that hold no id; a type only.
package com.facebook.internal;

import android.content.Context;

public final class b_2 {
    public static b_2 c(Context context) {
        return new b_2();
    }
}
