// Stand-in for the Facebook SDK AttributionIdentifiers (obfuscated name b_2): the device's
// advertising ids. Ad services are not rebuilt: no id is known and tracking is limited.
package com.facebook.internal;

import android.content.Context;

public final class b_2 {
    public final String advertiserId;
    public final boolean limitTracking;

    public b_2(String advertiserId, boolean limitTracking) {
        this.advertiserId = advertiserId;
        this.limitTracking = limitTracking;
    }

    public static b_2 c(Context context) {
        return new b_2(null, true);
    }
}
