package com.inmobi.ads;

/**
 * The ad format: part of the key under which ads are cached.
 */
enum AdFormat {
    DISPLAY,
    VIDEO
}
