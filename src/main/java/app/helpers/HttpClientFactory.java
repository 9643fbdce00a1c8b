/*
 * Builds OkHttpClients derived from one shared base client kept in the SessionStore singleton.
 * Each call applies its own timeouts in seconds. A cookie jar that accepts every cookie is added
 * only when both the caller and the remote flag is_accept_cookies allow it.
 */
package app.helpers;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient buildHttpClient(boolean acceptAllCookies, long connectTimeout, long readTimeout) {
        // Lazily create the shared holder of the base OkHttpClient
        SessionStore store;
        // The class lock makes concurrent first calls create a single holder; kind 0 makes it hold
        // an OkHttpClient.
        synchronized (SessionStore.class) {
            if (SessionStore.instance == null) {
                SessionStore.instance = new SessionStore(0);
            }
            store = SessionStore.instance;
        }
        OkHttpClient baseClient = (OkHttpClient) store.store;
        OkHttpClient.Builder clientBuilder;
        if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("is_accept_cookies") && acceptAllCookies) {
            // A new CookieManager is made per call, so cookies are not shared between clients
            // built here.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            clientBuilder = baseClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .cookieJar(new JavaNetCookieJar(cookieManager))
            ;
        } else {
            clientBuilder = baseClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
            ;
        }
        return clientBuilder.build();
    }

}
