package com.inmobi.ads;

import com.inmobi.commons.core.utilities.uid.UserIds;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * An ad request to the ad server.
 */
final class AdServerRequest {
    final String accountId;
    final UserIds userIds;
    /** The stored assets, as the asset store tells the server of them. */
    final JSONArray cachedAssets;
    long placementId;
    String landingType;
    String contextId;
    /** most ads to read from the reply */
    int maxAds;
    String adType;
    String slotSize;
    Map<String, String> targetingParams;
    Map<String, String> requestParams;
    /** new for each request */
    final String clientRequestId;
    AdFormat adFormat;
    int connectTimeoutMs;
    int readTimeoutMs;

    AdServerRequest(String accountId, long placementId, UserIds userIds, JSONArray cachedAssets) {
        this.accountId = accountId;
        this.placementId = placementId;
        this.userIds = userIds;
        this.cachedAssets = cachedAssets;
        this.clientRequestId = UUID.randomUUID().toString();
    }
}
