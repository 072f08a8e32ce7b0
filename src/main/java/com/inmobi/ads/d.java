package com.inmobi.ads;

/**
 * The status of an ad request that listeners get.
 */
final class d {
    final a status;

    d(a status) {
        this.status = status;
    }

    enum a {
        NO_FILL,
        INTERNAL_ERROR,
        NETWORK_UNREACHABLE,
        REQUEST_TIMED_OUT,
        SERVER_ERROR
    }
}
