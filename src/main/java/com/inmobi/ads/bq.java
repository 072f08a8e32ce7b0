package com.inmobi.ads;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * An ad request to the ad server.
 */
final class bq {
    final String accountId;
    final com.inmobi.commons.core.utilities.uid.d userId;
    /** The stored assets, as the asset store tells the server of them. */
    final JSONArray cachedAssets;
    /** placement id */
    long a;
    /** landing type */
    String b;
    /** context id */
    String c;
    /** most ads to read from the reply */
    int d;
    /** ad type */
    String e;
    /** slot size */
    String f;
    /** targeting params */
    Map<String, String> g;
    /** request params */
    Map<String, String> h;
    /** client request id, new for each request */
    final String i;
    /** ad format */
    c.a j;
    /** connect timeout, ms */
    int p;
    /** read timeout, ms */
    int q;

    bq(String accountId, long placementId, com.inmobi.commons.core.utilities.uid.d userId, JSONArray cachedAssets) {
        this.accountId = accountId;
        this.a = placementId;
        this.userId = userId;
        this.cachedAssets = cachedAssets;
        this.i = UUID.randomUUID().toString();
    }
}
