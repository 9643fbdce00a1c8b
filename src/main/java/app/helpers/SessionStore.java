package app.helpers;

import android.content.Context;

import com.facebook.appevents.x_2;
import com.facebook.internal.e0_2;
import com.facebook.l_2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Holds either an OkHttpClient or a session map; the session methods cast store to HashMap and
 * work only on kind 1 instances.
 */
public class SessionStore {
    public static SessionStore instance;
    public final Object store;

    // kind 1 holds a session map, any other kind an OkHttpClient
    public SessionStore(int kind) {
        if (kind != 1) {
            store = new OkHttpClient();
            return;
        }
        store = new HashMap<>();
    }

    public SessionStore(Field field) {
        this.store = field;
    }

    /**
     * Creates and stores a session for an unknown key; later calls with the same key return that
     * one.
     */
    public synchronized x_2 getOrCreateSession(com.facebook.appevents.a_2 eventsKey) {
        x_2 currentSession = (x_2) ((HashMap) this.store).get(eventsKey);
        if (currentSession == null) {
            HashSet<l_2> sdkEntries = com.facebook.f_2.a;
            e0_2.h();
            Context context = com.facebook.f_2.i_3;
            currentSession = new x_2(
                    com.facebook.internal.b_2.c(context),
                    com.facebook.appevents.l_2.a(context));
        }
        ((HashMap) this.store).put(eventsKey, currentSession);
        return currentSession;
    }

    public synchronized x_2 getSession(com.facebook.appevents.a_2 eventsKey) {
        return (x_2) ((HashMap) this.store).get(eventsKey);
    }

    /**
     * Returns the map's live key view, not a copy, so iterating it must not overlap calls that add
     * keys.
     */
    public synchronized Set<com.facebook.appevents.a_2> keys() {
        return ((HashMap) this.store).keySet();
    }
}
