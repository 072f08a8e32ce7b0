package com.inmobi.ads;

/**
 * The status of an ad request that listeners get.
 */
final class AdRequestStatus {
    final StatusCode status;

    AdRequestStatus(StatusCode status) {
        this.status = status;
    }

    enum StatusCode {
        NO_FILL,
        INTERNAL_ERROR,
        NETWORK_UNREACHABLE,
        REQUEST_TIMED_OUT,
        SERVER_ERROR
    }
}
