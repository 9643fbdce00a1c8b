package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads (AdMob) AdListener: banner events, empty by default. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
