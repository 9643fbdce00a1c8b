/*
 * Starts MainActivity under Robolectric, reloads both banners, and checks that each banner sits in
 * its container and that both interstitials loaded. It then shows the Facebook interstitial and
 * checks that the frequency cap refuses another, both through AdHelper and on a second main
 * screen. Finally a remote-config file sets interstitial_frequency_capping to 0. The file is named
 * by the firebase.remoteconfig.file system property. After that, the same activity is allowed an
 * interstitial again.
 */
package app.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import feed.reader.app.ui.activities.MainActivity;

/** The main screen's ads through the SDK stand-ins: banners, interstitials and their cap. */
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearRemoteValues() {
        // System properties last for the whole JVM, so without this a cap of 0 written by one test
        // would reach every later test.
        System.clearProperty("firebase.remoteconfig.file");
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so ad loads queued there have
        // finished before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void bannersShowAndAShownInterstitialHoldsTheNextOneBackForTheCap() throws Exception {
        MainActivity activity = start();
        // banners refresh: each loads again
        activity.topBannerAdView.loadAd();
        activity.bottomBannerAdView.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.topBannerContainer, activity.topBannerAdView.getParent());
        assertSame(activity.bottomBannerContainer, activity.bottomBannerAdView.getParent());
        assertNotNull(activity.adMobInterstitialAd);
        assertTrue(activity.facebookInterstitialAd.isAdLoaded());

        // what EntryAdapter does on an entry click with the default flags
        activity.facebookInterstitialAd.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The show just now started the cap window, so the helper refuses.
        assertFalse(AdHelper.shouldShowInterstitial(activity));
        // within the default 120 s cap a new main screen loads no interstitial
        assertNull(start().facebookInterstitialAd);

        File values = folder.newFile("remote_config.json");
        Files.write(values.toPath(), "{\"interstitial_frequency_capping\": 0}".getBytes());
        System.setProperty("firebase.remoteconfig.file", values.getPath());
        assertTrue(AdHelper.shouldShowInterstitial(activity));
    }
}
