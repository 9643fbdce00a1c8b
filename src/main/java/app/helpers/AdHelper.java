/*
 * Loads and places ads for the app's screens. The two banner loaders wrap a given AdView in a new
 * hidden FrameLayout, add it to a RelativeLayout found by id, and reveal it once the load ends,
 * whether it succeeds or fails. Interstitials come from two SDKs. The Google Mobile Ads result
 * reaches the main screen's field asynchronously, and the Audience Network callbacks write marker
 * values into default shared preferences. shouldShowInterstitial compares a stored last-shown time
 * with a frequency cap read from Firebase Remote Config.
 */
package app.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.app.congoactualite.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import feed.reader.app.ui.activities.EntryDetailActivity;
import feed.reader.app.ui.activities.EntryDetailsActivity;
import feed.reader.app.ui.activities.MainActivity;

import timber.log.Timber;
import config.AdConfig;

import java.util.EnumSet;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class AdHelper {

    /**
     * The activity layout must hold a RelativeLayout with id bannerLayoutBottom or
     * bannerLayoutTop, chosen by showAtBottom. adView must not already have a parent, because
     * addView throws for a child attached elsewhere.
     */
    public static void loadBanner(Activity activity, AdView adView, String adUnitId, boolean isRootNativeLoaded, boolean showAtBottom) {
        final FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                showAtBottom ? Gravity.BOTTOM : Gravity.TOP));
        // Hidden so no empty space shows before the SDK answers. Both listener callbacks below
        // make it visible, so after a failed load the container is shown even if it holds no ad.
        container.setVisibility(View.GONE);
        ((RelativeLayout) activity.findViewById(showAtBottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop)).addView(container);

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.setVisibility(View.VISIBLE);
            }
        };
        // The adaptive size is used only when isRootNativeLoaded is true. Its width in dp is
        // pixels divided by density, e.g. 1080 px at density 2.625 gives 411 dp. Any exception
        // falls back to SMART_BANNER at the bottom or BANNER at the top.
        AdSize adSize;
        if (isRootNativeLoaded) {
            try {
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float widthPixels = outMetrics.widthPixels;
                float density = outMetrics.density;
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (widthPixels / density));
            } catch (Exception e) {
                adSize = showAtBottom ? AdSize.SMART_BANNER : AdSize.BANNER;
            }
        } else {
            adSize = AdSize.BANNER;
        }

        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        // The container was just created, so this only guarantees the ad view is its single child.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns {@code true} if an interstitial advert can be shown
     *
     * @param context android context to get the shared preferences
     * @return boolean value
     */
    public static boolean shouldShowInterstitial(Context context) {
        // The stored value is compared with currentTimeMillis; 0 means never shown.
        long lastShownMillis = 0;
        try {
            lastShownMillis = PreferenceManager.getDefaultSharedPreferences(context).getLong("interstitial_ad_last_shown", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // abs makes a stored time in the future count as elapsed too. Example: shown 90 s ago with
        // a cap of 120 gives 90 < 120, so false; shown 150 s ago gives true.
        long diff = System.currentTimeMillis() - lastShownMillis;
        int timeDifferenceInSeconds = (int) (Math.abs(diff) / 1000);

        // This value is kept only if the remote read throws; otherwise the remote value replaces
        // it, and a remote value of 0 lets every check pass.
        int interstitialFrequencyCapping = 120;
        try {
            interstitialFrequencyCapping = (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("interstitial_frequency_capping");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero time means no show was recorded or the read failed, so the first interstitial is
        // never blocked.
        return ((timeDifferenceInSeconds >= interstitialFrequencyCapping) || lastShownMillis == 0);
    }

    /**
     * Same pattern as loadBanner, but the container is centred in the RelativeLayout
     * bannerLayoutCenter looked up in rootView, and the unit id comes from AdConfig instead of a
     * parameter.
     */
    public static void loadCenterBanner(Activity activity, View rootView, AdView adView) {
        final FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        container.setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.bannerLayoutCenter)).addView(container);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                try {
                    container.setVisibility(View.VISIBLE);
                    // Keep-screen-on is cleared after a successful load and set after a failure.
                    // The try blocks only log, so an exception in either callback is not rethrown.
                    container.setKeepScreenOn(false);
                } catch (Exception e) {
                    Timber.d("onAdLoaded() error= %s", e.getMessage());
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                try {
                    container.setVisibility(View.VISIBLE);
                    container.setKeepScreenOn(true);
                } catch (Exception e) {
                    Timber.d("onAdFailedToLoad() error= %s", e.getMessage());
                }

            }
        };
        adView.setAdUnitId(AdConfig.getCenterBannerId());
        // Defaults to portrait when the boolean resource cannot be read. Portrait or tablet gets
        // the medium rectangle; a landscape phone gets the standard banner.
        boolean isPortrait = true;
        try {
            isPortrait = activity.getResources().getBoolean(R.bool.is_portrait);
        } catch (Exception e) {}
        adView.setAdSize(isPortrait || AppUtils.isTablet(activity) ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        adView.setAdListener(adListener);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static InterstitialAd loadInterstitial(Activity activity, String id) {
        // A one-slot array lets the anonymous callback assign the result, since captured locals
        // must be effectively final. The SDK answers later, so the result is also handed to the
        // main screen's field when it arrives, and null is returned until then.
        final InterstitialAd[] loadedAd = new InterstitialAd[1];
        InterstitialAd.load(activity, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The dismiss callback is attached as soon as the ad arrives, so closing it
                // finishes a detail screen whose finishOnAdClose flag is set.
                loadedAd[0] = interstitialAd;
                loadedAd[0].setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (activity instanceof EntryDetailActivity) {
                            if (((EntryDetailActivity) activity).finishOnAdClose) {
                                activity.finish();
                            }
                        } else if (activity instanceof EntryDetailsActivity) {
                            if (((EntryDetailsActivity) activity).finishOnAdClose) {
                                activity.finish();
                            }
                        }
                    }
                });
                // Only a MainActivity gets the loaded ad stored in a field here.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).adMobInterstitialAd = interstitialAd;
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                loadedAd[0] = null;
            }
        });
        return loadedAd[0];
    }

    /**
     * Starts a load only when the passed ad has nothing loaded yet, so a call with an already
     * loaded ad does nothing and attaches no listener.
     */
    public static void loadFacebookInterstitial(final Activity activity, final com.facebook.ads.InterstitialAd interstitialAd) {
        InterstitialAdListener adListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Each callback stores a new random UUID, so the stored string differs on every
                // event. The displayed callback also records the current time as the last show
                // through PreferenceUtils and ignores any failure there.
                String uniqueId = UUID.randomUUID().toString();
                try {
                    PreferenceUtils.setInterstitialLastShown(activity, System.currentTimeMillis());
                } catch (Exception e) {}
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("on_interstitial_ad_opened", uniqueId).apply();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {}

            @Override
            public void onError(Ad ad, AdError adError) {
                String uniqueId = UUID.randomUUID().toString();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("on_interstitial_ad_failed", uniqueId).apply();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                String uniqueId = UUID.randomUUID().toString();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("on_interstitial_ad_loaded", uniqueId).apply();
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        };
        if (!interstitialAd.isAdLoaded()) {
            com.facebook.ads.InterstitialAd.InterstitialAdLoadConfigBuilder builder = interstitialAd.buildLoadAdConfig();
            builder.withAdListener(adListener);
            // The VIDEO cache flag asks the SDK to fetch video assets together with the ad.
            builder.withCacheFlags(EnumSet.of(CacheFlag.VIDEO));
            interstitialAd.loadAd(builder.build());
        }
    }
}
