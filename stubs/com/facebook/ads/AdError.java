package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdError; the stand-ins never fail. */
public class AdError {
}
