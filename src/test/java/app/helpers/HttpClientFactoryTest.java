/*
 * Builds OkHttp clients through HttpClientFactory and checks their cookie jar. With the default
 * remote values the first argument alone decides. Once a remote-config file sets is_accept_cookies
 * to false, even true gives CookieJar.NO_COOKIES.
 */
package app.helpers;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.CookieJar;

/** Cookies are kept only when the is_accept_cookies remote flag and the caller both allow them. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientFactoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearRemoteValues() {
        // Keeps the false flag from leaking into later tests, as a system property outlives the
        // test that set it.
        System.clearProperty("firebase.remoteconfig.file");
    }

    @Test
    public void cookiesFollowTheRemoteFlagAndTheArgument() throws Exception {
        // The last two arguments are timeouts in seconds (SessionStoreTest shows 5 becoming 5000
        // ms); here they only need valid values.
        assertNotSame(CookieJar.NO_COOKIES, HttpClientFactory.buildHttpClient(true, 5, 5).cookieJar());
        assertSame(CookieJar.NO_COOKIES, HttpClientFactory.buildHttpClient(false, 5, 5).cookieJar());

        File values = folder.newFile("remote_config.json");
        Files.write(values.toPath(), "{\"is_accept_cookies\": false}".getBytes());
        System.setProperty("firebase.remoteconfig.file", values.getPath());
        assertSame(CookieJar.NO_COOKIES, HttpClientFactory.buildHttpClient(true, 5, 5).cookieJar());
    }
}
