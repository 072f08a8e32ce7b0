package com.inmobi.ads;

/**
 * Ad formats.
 */
final class c {
    private c() {
    }

    /**
     * The ad format: part of the key under which ads are cached.
     */
    enum a {
        DISPLAY,
        VIDEO
    }
}
