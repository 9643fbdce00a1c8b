package com.mopub.common;

/** Stand-in for MoPub's SdkConfiguration (the ad unit the SDK starts with). */
public class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
