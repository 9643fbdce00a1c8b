// Stand-in for the Facebook AppEventsLogger (obfuscated name l_2): a(context) gives the app's
// anonymous device id, made once and kept in the app's preferences.
package com.facebook.appevents;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class l_2 {
    private l_2() {
    }

    public static synchronized String a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook_app_events", Context.MODE_PRIVATE);
        String id = prefs.getString("anonymous_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("anonymous_device_id", id).apply();
        }
        return id;
    }
}
