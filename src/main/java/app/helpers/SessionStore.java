/*
 * Holds one untyped object whose kind the constructor picks: an OkHttpClient, a HashMap of event
 * sessions keyed by AccessTokenAppIdPair, or a reflection Field. The synchronized session methods
 * cast store to HashMap, so they throw ClassCastException on any other kind.
 */
package app.helpers;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.SessionEventsState;
import com.facebook.internal.AttributionIdentifiers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

import okhttp3.OkHttpClient;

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
     * When the key is missing, creates a session from the device's attribution ids and anonymous
     * GUID. The put runs in both cases, so an existing entry is rewritten with itself.
     */
    public synchronized SessionEventsState getOrCreateSession(AccessTokenAppIdPair eventsKey) {
        SessionEventsState currentSession = (SessionEventsState) ((HashMap) this.store).get(eventsKey);
        if (currentSession == null) {
            Context context = FacebookSdk.getApplicationContext();
            currentSession = new SessionEventsState(
                    AttributionIdentifiers.getAttributionIdentifiers(context),
                    AppEventsLogger.getAnonymousAppDeviceGUID(context));
        }
        ((HashMap) this.store).put(eventsKey, currentSession);
        return currentSession;
    }

    public synchronized SessionEventsState getSession(AccessTokenAppIdPair eventsKey) {
        return (SessionEventsState) ((HashMap) this.store).get(eventsKey);
    }

    /**
     * Returns the map's own key view, not a copy, so later puts show up in it.
     */
    public synchronized Set<AccessTokenAppIdPair> keys() {
        return ((HashMap) this.store).keySet();
    }
}
