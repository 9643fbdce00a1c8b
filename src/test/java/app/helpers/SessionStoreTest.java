/*
 * Checks that clients from HttpClientFactory share the connection pool and dispatcher of the base
 * OkHttpClient in SessionStore.instance.store while taking their own timeouts. It also checks that
 * SessionStore makes one SessionEventsState per AccessTokenAppIdPair, with equal pairs getting the
 * same one.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.SessionEventsState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    @Test
    public void clientsDeriveFromTheSharedBase() {
        OkHttpClient first = HttpClientFactory.buildHttpClient(false, 5, 7);
        OkHttpClient second = HttpClientFactory.buildHttpClient(false, 9, 9);
        OkHttpClient base = (OkHttpClient) SessionStore.instance.store;
        assertSame(base.connectionPool(), first.connectionPool());
        assertSame(base.dispatcher(), second.dispatcher());
        // Timeouts are given in seconds: 5 and 7 become 5000 and 7000 ms.
        assertEquals(5000, first.connectTimeoutMillis());
        assertEquals(7000, first.readTimeoutMillis());
    }

    @Test
    public void sessionsAreMadeOncePerKey() throws Exception {
        // The Facebook SDK gets an application id and client token and is initialized before any
        // session is made.
        FacebookSdk.setApplicationId("app");
        FacebookSdk.setClientToken("token");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        SessionStore sessions = new SessionStore(1);
        AccessTokenAppIdPair key = new AccessTokenAppIdPair("token", "app");
        // getSession only looks up: a key never passed to getOrCreateSession gives null.
        assertNull(sessions.getSession(key));
        // The SDK reads the attribution ids off the main thread only, as its app-events executor does.
        ExecutorService appEvents = Executors.newSingleThreadExecutor();
        SessionEventsState session = appEvents.submit(() -> sessions.getOrCreateSession(key)).get();
        // A new pair with the same values finds the same session, so keys compare by value;
        // another app id gets its own.
        assertSame(session, appEvents.submit(() -> sessions.getOrCreateSession(new AccessTokenAppIdPair("token", "app"))).get());
        assertNotSame(session, appEvents.submit(() -> sessions.getOrCreateSession(new AccessTokenAppIdPair("token", "other"))).get());
        appEvents.shutdown();
        // Three calls, two distinct keys.
        assertEquals(2, sessions.keys().size());
    }
}
