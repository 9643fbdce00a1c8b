package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads (AdMob) AdRequest: carries nothing; no request leaves the device. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
