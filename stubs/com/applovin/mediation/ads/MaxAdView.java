package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

import ads.AdPlaceholder;

/**
 * Stand-in for AppLovin MAX's banner MaxAdView: loadAd fills the view with a banner-high (50dp)
 * placeholder, so a banner added without layout params takes a banner's height as the SDK's does,
 * and reports onAdLoaded through the main looper, as the SDK does once an ad arrives.
 */
public class MaxAdView extends RelativeLayout {
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        removeAllViews();
        int bannerHeight = Math.round(50 * getResources().getDisplayMetrics().density);
        addView(AdPlaceholder.banner(getContext(), ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        final MaxAdViewAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdLoaded(new MaxAd() {
            }));
        }
    }
}
