/*
 * Listens to the entry details screen's MAX banner and adds it to that screen's banner layout once
 * an ad has loaded. Every other ad event is ignored.
 */
package app.ui.support;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import feed.reader.app.ui.activities.EntryDetailsActivity;

/**
 * Reads bannerAdView and bannerLayout from the activity, so both must be set before an ad can
 * load.
 */
public class EntryDetailAdListener implements MaxAdViewAdListener {
    public final EntryDetailsActivity activity;

    public EntryDetailAdListener(final EntryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Runs on every load, refreshes included; the banner is added on the first one only.
        if (activity.bannerAdView.getParent() == null) {
            activity.bannerLayout.addView(activity.bannerAdView);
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
     * Nothing is done on failure, so a banner that never loads never joins the layout.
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
