package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinSdkConfiguration (the SDK's settings after start-up). */
public interface AppLovinSdkConfiguration {
}
