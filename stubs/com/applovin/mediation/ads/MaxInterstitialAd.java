package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads.AdPlaceholder;

/**
 * Stand-in for AppLovin MAX's MaxInterstitialAd: loadAd makes it ready through the main looper
 * (nothing is fetched); showAd covers the activity with a placeholder and uses the ad up, so the
 * next one needs another loadAd.
 */
public class MaxInterstitialAd {
    private final Activity activity;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> ready = true);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            AdPlaceholder.showFullScreen(activity, () -> {
            });
        }
    }
}
