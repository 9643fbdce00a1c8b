package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads (AdMob) FullScreenContentCallback. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
