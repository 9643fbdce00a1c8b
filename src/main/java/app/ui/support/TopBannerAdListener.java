/*
 * Listens to the main activity's top MAX banner and adds it to the top container once an ad has
 * loaded. Every other ad event is ignored.
 */
package app.ui.support;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import feed.reader.app.ui.activities.MainActivity;

/**
 * Reads topBannerAdView and topBannerContainer from the activity, which AppLovinInitListener fills
 * in.
 */
public class TopBannerAdListener implements MaxAdViewAdListener {
    public final MainActivity activity;

    public TopBannerAdListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Runs on every load, refreshes included; the banner is added on the first one only.
        if (activity.topBannerAdView.getParent() == null) {
            activity.topBannerContainer.addView(activity.topBannerAdView);
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
    }

    /**
     * Nothing is done on failure, so a banner that never loads never joins the container.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
    }
}
