/*
 * Holds the inputs of one ad request as package-visible fields; getPreloadFlag reads the preload
 * marker from requestParams.
 */
package com.inmobi.ads;

import com.inmobi.commons.core.utilities.uid.UserIds;

import java.util.Map;

/**
 * Parameters of an ad request.
 */
final class AdRequestParams {
    String accountId;
    long placementId;
    UserIds userId;
    String adType;
    String slotSize;
    Map<String, String> targetingParams;
    Map<String, String> requestParams;
    String landingType;
    int adCount;
    int timeoutSeconds;
    AdConfig.AdSpec adSpec;
    AdFormat adFormat;
    String contextId;

    public final String getPreloadFlag() {
        // Gives "0" only when requestParams is null; a map that lacks the "preload-request" key
        // yields null.
        return this.requestParams != null ? this.requestParams.get("preload-request") : "0";
    }
}
