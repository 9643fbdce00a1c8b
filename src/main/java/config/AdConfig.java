/*
 * Returns the fixed strings the ad and sharing code asks for. Only useInAppSharing reads a value
 * at run time, from Firebase Remote Config.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's fixed settings for ads and sharing: the ad unit ids name placements of the ad SDK
 * stand-ins in stubs/, which show placeholders and never pay.
 */
public class AdConfig {

    /** Title of the mark-all-read prompt when the list is neither a category nor a section. */
    public static String getAppTitle() {
        return "Congo Actualité";
    }

    /** Share through the app's own share screen instead of handing off to the network's app. */
    public static boolean useInAppSharing() {
        // Gives the activated remote value, or else the default that MyApplication loads from
        // remote_config_defaults; it is false when neither holds the key.
        return FirebaseRemoteConfig.getInstance().getBoolean("use_in_app_sharing");
    }

    /** AppLovin MAX banner (top and bottom of the main screen). */
    public static String getBannerAdUnitId() {
        return "max-banner";
    }

    /** The interstitials the main screen loads (MAX, Audience Network and AdMob). */
    public static String getInterstitialAdUnitId() {
        return "main-interstitial";
    }

    /** AdMob banner in a screen's bannerLayoutCenter. */
    public static String getCenterBannerId() {
        return "admob-center-banner";
    }
}
