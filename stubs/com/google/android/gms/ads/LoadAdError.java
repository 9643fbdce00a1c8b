package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads (AdMob) LoadAdError; the stand-ins never fail to load. */
public class LoadAdError {
}
