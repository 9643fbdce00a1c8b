// Stand-in for the Facebook app-events SessionEventsState (obfuscated name x_2): the state of one
// session, made for the device's attribution ids (which hold no id here) and its anonymous id.
package com.facebook.appevents;

import com.facebook.internal.b_2;

public final class x_2 {

    public x_2(b_2 attributionIds, String anonymousId) {
    }
}
