package com.inmobi.ads;

/**
 * Ad type settings.
 */
final class AdConfig {
    private AdConfig() {
    }

    /**
     * An ad type's spec: the most ads kept per placement, the most ads read from one reply, the
     * cached count below which the cache is refilled, and the seconds after which a cached ad
     * expires.
     */
    static final class AdSpec {
        final int maxCachedAds;
        final int maxAdsPerResponse;
        final int cacheThreshold;
        final long expirySeconds;

        AdSpec(int maxCachedAds, int maxAdsPerResponse, int cacheThreshold, long expirySeconds) {
            this.maxCachedAds = maxCachedAds;
            this.maxAdsPerResponse = maxAdsPerResponse;
            this.cacheThreshold = cacheThreshold;
            this.expirySeconds = expirySeconds;
        }
    }
}
