package com.facebook.ads;

/** Stand-in for Facebook Audience Network's CacheFlag (what to cache with a load). */
public enum CacheFlag {
    VIDEO
}
