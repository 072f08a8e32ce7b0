package com.inmobi.ads;

/**
 * The ad server's reply to a request.
 */
final class br {
    /** the network reply */
    final com.inmobi.commons.core.network.c a;
    /** the request status to report, null on a reply with a body */
    final d b;
    /** the request that was sent */
    final bq c;

    br(com.inmobi.commons.core.network.c reply, d status, bq request) {
        this.a = reply;
        this.b = status;
        this.c = request;
    }
}
