/*
 * Preloads ads into AdCache for ad types that have a spec; forAdType returns the single native
 * instance and null for every other type. preload first reloads the asset store, then sends a
 * request that lists the stored asset URLs and a preload flag. On a reply it parses up to maxAds
 * ads and hands them to AdCache.addAds, keyed by type, format and the keywords string from
 * getKeywords. Failed requests and unparsable replies leave the cache unchanged.
 */
package com.inmobi.ads;

import com.inmobi.ads.b.AssetStore;
import com.inmobi.commons.a.SdkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad service of an ad type: preloads ads into the cache. Only native ads have one.
 */
final class AdService {
    /**
     * The same limit is used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * The values follow AdSpec's order: maxCachedAds 5, maxAdsPerResponse 3, cacheThreshold 2 and
     * expirySeconds 3600.
     */
    private static final AdService NATIVE = new AdService(new AdConfig.AdSpec(5, 3, 2, 3600));
    private final AdConfig.AdSpec spec;

    private AdService(AdConfig.AdSpec spec) {
        this.spec = spec;
    }

    /**
     * @return the keywords string of targeting params: "key=value" pairs in key order joined by
     * "&", "" for none
     */
    static String getKeywords(Map<String, String> targeting) {
        StringBuilder keywords = new StringBuilder();
        if (targeting != null) {
            // Copying into a TreeMap sorts the pairs by key, so equal targeting always yields the
            // same cache key; for example, {gender=m, age=30} gives "age=30&gender=m".
            for (Map.Entry<String, String> entry : new TreeMap<>(targeting).entrySet()) {
                if (keywords.length() > 0) {
                    keywords.append('&');
                }
                keywords.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return keywords.toString();
    }

    /**
     * @return the ad service of an ad type, or null where the type has none
     */
    static AdService forAdType(String adType) {
        return "native".equals(adType) ? NATIVE : null;
    }

    /**
     * Sends a preload request and stores the ads of its reply in the cache.
     */
    void preload(final PreloadRequest adRequest) {
        // Reloading from the folder first lets the request list the assets already on disk.
        AssetStore.load();
        // userIds is null here, so the body sends no u-id.
        final AdServerRequest request = new AdServerRequest(SdkInfo.getAccountId(), adRequest.placementId, null, AssetStore.getStoredUrls());
        request.maxAds = spec.maxAdsPerResponse;
        request.adType = adRequest.adType;
        request.slotSize = adRequest.slotSize;
        request.targetingParams = adRequest.targeting;
        request.requestParams = new HashMap<>();
        request.requestParams.put("preload-request", "1");
        request.adFormat = adRequest.adFormat;
        request.connectTimeoutMs = TIMEOUT_MS;
        request.readTimeoutMs = TIMEOUT_MS;
        new AdServerHandler(request, new AdServerHandler.Listener() {
            @Override
            public void onResponse(AdServerResponse response) {
                List<Ad> ads = new ArrayList<>();
                try {
                    // This runs on the handler's thread, and on onResponse the body is never null.
                    JSONObject reply = new JSONObject(response.networkResponse.getBody());
                    String requestId = reply.getString("requestId").trim();
                    JSONArray jsonAds = reply.getJSONArray("ads");
                    // At most maxAds entries are read; with maxAds 3 and a reply of 5 ads, entries
                    // 3 and 4 are ignored.
                    for (int i = 0; i < Math.min(request.maxAds, jsonAds.length()); i++) {
                        // Each ad's id is requestId_index, for example "abc_0". An entry without
                        // markupType or markup parses to null and is skipped, but it still uses up
                        // its index.
                        Ad ad = Ad.Parser.parse(jsonAds.getJSONObject(i), request.placementId, request.adType, request.contextId, requestId + "_" + i, request.clientRequestId, request.adFormat);
                        if (ad != null) {
                            ads.add(ad);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks requestId or ads, caches nothing,
                    // not even the ads parsed before the error.
                    return;
                }
                // addAds stamps each ad with the type, format and keywords, then drops the
                // placement's oldest ads above maxCachedAds.
                AdCache.getInstance().addAds(ads, request.placementId, spec.maxCachedAds, request.adType, request.adFormat, getKeywords(request.targetingParams));
            }

            @Override
            public void onError(AdServerResponse response) {
            }
        }).send();
    }
}
