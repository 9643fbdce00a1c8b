/*
 * Once the AppLovin SDK reports it is ready, this callback builds up to two MAX banner views for
 * the main activity, chosen by Firebase Remote Config flags, and then tells the activity that ads
 * are initialized. Each banner gets the same ad unit id, a full-width layout at the banner_height
 * dimension, a white background and its own listener, and then its load is started. The container
 * each banner will join is looked up and stored on the activity, and the matching listener adds
 * the banner to it when an ad arrives.
 */
package app.ui.support;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.congoactualite.R;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import feed.reader.app.ui.activities.MainActivity;

import config.AdConfig;

public class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    public final MainActivity activity;

    public AppLovinInitListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
        // AppLovin SDK is initialized, start loading ads
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_banner_ads_main_activity_top")) {
            // The top banner needs both flags to be true; if either is false, topBannerAdView is
            // left as it was.
            if (FirebaseRemoteConfig.getInstance().getBoolean("show_max_banner_ad_main_activity")) {
                activity.topBannerAdView = new MaxAdView(AdConfig.getBannerAdUnitId(),
                        activity);
                activity.topBannerAdView.setListener(new TopBannerAdListener(activity));

                // Stretch to the width of the screen
                final int width = ViewGroup.LayoutParams.MATCH_PARENT;

                // getDimensionPixelSize converts the dimension to whole pixels for the current
                // screen density.
                final int heightPx = activity.getResources()
                        .getDimensionPixelSize(R.dimen.banner_height);

                activity.topBannerAdView.setLayoutParams(
                        new FrameLayout.LayoutParams(width, heightPx, Gravity.BOTTOM));
                activity.topBannerAdView.setBackgroundColor(Color.WHITE);

                // Load the ad
                activity.topBannerAdView.loadAd();

                // Stored on the activity so that TopBannerAdListener.onAdLoaded can add the banner
                // to this container.
                activity.topBannerContainer = activity.findViewById(R.id.bannerLayoutTop);
            }
        }

        // The bottom banner depends only on this flag, so it can be shown when the top one is not.
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_max_banner_ad_main_activity")) {
            activity.bottomBannerAdView = new MaxAdView(AdConfig.getBannerAdUnitId(),
                    activity);
            activity.bottomBannerAdView.setListener(new BottomBannerAdListener(activity));

            // Stretch to the width of the screen
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;

            final int heightPx = activity.getResources()
                    .getDimensionPixelSize(R.dimen.banner_height);

            activity.bottomBannerAdView.setLayoutParams(
                    new FrameLayout.LayoutParams(width, heightPx, Gravity.BOTTOM));
            activity.bottomBannerAdView.setBackgroundColor(Color.WHITE);

            // Load the ad
            activity.bottomBannerAdView.loadAd();

            activity.bottomBannerContainer = activity.findViewById(R.id.bannerLayoutBottom);
        }

        // Runs after both checks whatever the flags are, so the activity is notified even when no
        // banner was created.
        activity.onAdsInitialized();
    }
}
