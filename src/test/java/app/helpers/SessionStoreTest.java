package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.facebook.appevents.a_2;
import com.facebook.appevents.x_2;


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
        assertEquals(5000, first.connectTimeoutMillis());
        assertEquals(7000, first.readTimeoutMillis());
    }

    @Test
    public void sessionsAreMadeOncePerKey() {
        com.facebook.f_2.i_3 = RuntimeEnvironment.getApplication();
        SessionStore sessions = new SessionStore(1);
        a_2 key = new a_2("token", "app");
        assertNull(sessions.getSession(key));
        x_2 session = sessions.getOrCreateSession(key);
        assertSame(session, sessions.getOrCreateSession(new a_2("token", "app")));
        assertNotSame(session, sessions.getOrCreateSession(new a_2("token", "other")));
        assertEquals(2, sessions.keys().size());
    }
}
