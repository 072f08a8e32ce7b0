package com.inmobi.ads;

/**
 * Ad type settings.
 */
final class ar {
    private ar() {
    }

    /**
     * An ad type's spec: a is the most ads kept per placement, b the most ads read from one
     * reply, c the cached count below which the cache is refilled, d the seconds after which a
     * cached ad expires.
     */
    static final class b {
        final int a;
        final int b;
        final int c;
        final long d;

        b(int maxCached, int maxPerReply, int threshold, long expirySeconds) {
            this.a = maxCached;
            this.b = maxPerReply;
            this.c = threshold;
            this.d = expirySeconds;
        }
    }
}
