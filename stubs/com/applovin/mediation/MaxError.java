package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxError; the stand-ins never fail. */
public interface MaxError {
}
