package com.inmobi.ads;

import com.inmobi.commons.core.network.NetworkResponse;

/**
 * The ad server's reply to a request.
 */
final class AdServerResponse {
    /** the network reply */
    final NetworkResponse networkResponse;
    /** the request status to report, null on a reply with a body */
    final AdRequestStatus status;
    /** the request that was sent */
    final AdServerRequest request;

    AdServerResponse(NetworkResponse networkResponse, AdRequestStatus status, AdServerRequest request) {
        this.networkResponse = networkResponse;
        this.status = status;
        this.request = request;
    }
}
