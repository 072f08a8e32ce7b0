package com.inmobi.ads;

import android.os.SystemClock;

import com.inmobi.ads.b.Asset;
import com.inmobi.ads.b.AssetBatch;
import com.inmobi.ads.b.AssetBatchListener;
import com.inmobi.ads.b.AssetFetcher;
import com.inmobi.ads.b.AssetStore;
import com.inmobi.commons.a.SdkInfo;
import com.inmobi.commons.core.utilities.SizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles ad requests and ad cache lookups and reports the results to an {@link AdListener}.
 */
class AdRequestHandler implements AdServerHandler.Listener {

    private static final String TAG = AdRequestHandler.class.getSimpleName();
    /**
     * Set once an ad has been served from the cache, and cleared when a load misses the cache and
     * sends a fresh request. While it is true, parse failures, no-fill and server errors are not
     * reported to the listener through onAdFailed.
     */
    boolean servedFromCache;
    AdRequestParams request;
    /**
     * Taken from SystemClock.elapsedRealtime() when a request is sent. Every latency value in the
     * tracked events is measured from this time, so wall-clock changes do not affect it.
     */
    long requestStartTime;
    final AdListener listener;
    final AdCache adCache;
    private final AssetBatchListener assetFetchListener;

    /**
     * Instantiates a new Ad request handler.
     *
     * @param listener the listener
     */
    public AdRequestHandler(final AdListener listener) {
        this.servedFromCache = false;
        this.requestStartTime = 0;
        // Both callbacks collect the IDs of cached ads that use any asset in the batch, then
        // notify each ID once with the batch result.
        this.assetFetchListener = new AssetBatchListener() {
            @Override
            public final void onAssetsFetchFailure(AssetBatch batch) {
                new StringBuilder("onAssetsFetchFailure of batch ").append(batch.toString());
                List<Long> adIds = new ArrayList<>();
                if (batch != null) {
                    for (Asset asset : batch.assets) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", asset.url);
                        params.put("latency", asset.latency);
                        params.put("size", SizeUtil.toKilobytes(asset.size));
                        AdRequestHandler.this.listener.trackEvent("ads", "VideoAssetDownloadFailed", params);
                        for (Ad ad : AdRequestHandler.this.adCache.getAdsUsingAsset(asset.url, AdRequestHandler.this.request == null ? null : AdRequestHandler.this.request.contextId)) {
                            // Each ID is kept only once, so a placement whose ads share several
                            // assets of the batch is notified a single time.
                            if (!adIds.contains(ad.placementId)) {
                                adIds.add(ad.placementId);
                            }
                        }
                    }
                }
                // The current request's placement is added even when no cached ad maps to the
                // batch, so it is always told the outcome.
                if (!adIds.contains(AdRequestHandler.this.request.placementId)) {
                    adIds.add(AdRequestHandler.this.request.placementId);
                }
                for (long placementId : adIds) {
                    AdRequestHandler.this.listener.onAssetsFetched(placementId, false);
                }
            }

            @Override
            public final void onAssetsFetchSuccess(AssetBatch batch) {
                new StringBuilder("onAssetsFetchSuccess of batch ").append(batch.toString());
                List<Long> adIds = new ArrayList<>();
                if (batch != null) {
                    for (Asset asset : batch.assets) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", asset.url);
                        params.put("latency", asset.latency);
                        params.put("size", SizeUtil.toKilobytes(asset.size));
                        params.put("clientRequestId", batch.clientRequestId);
                        // When asset.cached is set, the success is tracked as GotCachedVideoAsset
                        // instead of VideoAssetDownloaded.
                        if (asset.cached) {
                            AdRequestHandler.this.listener.trackEvent("ads", "GotCachedVideoAsset", params);
                        } else {
                            AdRequestHandler.this.listener.trackEvent("ads", "VideoAssetDownloaded", params);
                        }
                        List<Ad> ads = AdRequestHandler.this.adCache.getAdsUsingAsset(asset.url, AdRequestHandler.this.request == null ? null : AdRequestHandler.this.request.contextId);
                        new StringBuilder("Found ").append(ads.size()).append(" ads mapping to this asset");
                        for (Ad ad : ads) {
                            if (!adIds.contains(ad.placementId)) {
                                adIds.add(ad.placementId);
                            }
                        }
                    }
                }
                if (!adIds.contains(AdRequestHandler.this.request.placementId)) {
                    adIds.add(AdRequestHandler.this.request.placementId);
                }
                for (long placementId : adIds) {
                    new StringBuilder("Notifying ad unit with placement ID (").append(placementId).append(")");
                    AdRequestHandler.this.listener.onAssetsFetched(placementId, true);
                }
            }
        };
        this.listener = listener;
        this.adCache = AdCache.getInstance();
    }

    /**
     * Loads an ad from the cache, or requests one from the server if none is cached.
     *
     * @return The client side request ID.
     */
    final String loadAd() {
        // On a cache hit, the cached ad's client request ID is returned and no request is sent
        // here. getCachedAd may still start a refill. Only INMOBIJSON ads have assets to prefetch.
        String clientRequestId;
        String keywords = AdService.getKeywords(this.request.targetingParams);
        AdFormat adFormat = this.request.adFormat;
        // adSpec.cacheThreshold is the cache threshold that decides whether a refill request is sent.
        Ad ad = getCachedAd(this.request.placementId, this.request.contextId, this.request.adSpec.cacheThreshold, adFormat, keywords);
        if (ad == null) {
            // no cached ad, fire ad request
            servedFromCache = false;
            clientRequestId = sendAdRequest(this.request, false);
        } else {
            clientRequestId = ad.clientRequestId;
            listener.onAdCached(this.request.placementId, ad);
            if ("INMOBIJSON".equalsIgnoreCase(ad.getMarkupType())) {
                prefetchAssets(new ArrayList<>(Arrays.asList(ad)));
            }
        }
        return clientRequestId;
    }

    /**
     * Return a cached ad, if available.
     *
     * @return An ad object or {@code NULL} if there is no fresh ad in cache
     */
    final Ad getCachedAd(long placementId, String contextId, int threshold, AdFormat adFormat, String keywords) {
        // Expired ads are reported before the cache is counted. A zero count skips the lookup and
        // returns null.
        Ad ad = null;
        int count;
        notifyExpiredAds();
        count = AdCache.countAds(placementId, contextId, adFormat, keywords);
        if (count != 0) {
            ad = adCache.takeAd(placementId, contextId, adFormat, keywords);
            if (ad != null) { // there is a fresh ad in cache
                servedFromCache = true;
                // The count is taken again after the lookup, and the threshold check uses this new
                // count. For example, with a threshold of 2 and a new count of 1, a refill request
                // is sent.
                count = AdCache.countAds(placementId, contextId, adFormat, keywords);
                Map<String, Object> param = new HashMap<>();
                param.put("clientRequestId", ad.clientRequestId);
                param.put("im-accid", SdkInfo.getAccountId());
                param.put("isPreloaded", request.getPreloadFlag());
                listener.trackEvent("ads", "AdCacheHit", param);
                // Native refills go through the ad service. Other types send a server request
                // marked as preload.
                if (count < threshold && this.request != null) {
                    new StringBuilder("Cached ad count below threshold, firing ad request for Placement : ").append(this.request.placementId);
                    if ("native".equals(this.request.adType)) {
                        fireAdRequest();
                    } else {
                        sendAdRequest(this.request, true);
                    }
                }
            }
        }
        return ad;
    }

    /**
     * Notify expired ads.
     */
    final void notifyExpiredAds() {
        if (this.request != null) {
            int expiredAdCount = AdCache.removeExpiredAds(this.request.adType, this.request.adSpec.expirySeconds);
            // An AdCacheAdExpired event is sent only when the expired count is positive.
            if (expiredAdCount > 0) {
                // Ad Expired, send beacon
                Map<String, Object> obj = new HashMap<>();
                obj.put("count", expiredAdCount);
                obj.put("im-accid", SdkInfo.getAccountId());
                listener.trackEvent("ads", "AdCacheAdExpired", obj);
            }
        }
    }

    /**
     * Tops the cache back up when it holds fewer than adSpec.cacheThreshold ads for this placement, context,
     * format and keywords. For interstitials, servedFromCache is set first, so the refill's errors
     * and fills do not reach the listener as a fresh load.
     */
    private void checkCacheThreshold() {
        if (this.request != null) {
            // check cache for threshold
            notifyExpiredAds();
            int count = AdCache.countAds(this.request.placementId, this.request.contextId, this.request.adFormat, AdService.getKeywords(this.request.targetingParams));
            if (count < this.request.adSpec.cacheThreshold) { // fire request to server if lower than cache threshold
                new StringBuilder("Cached ad count below threshold, firing ad request for Placement : ").append(this.request.placementId);
                if ("int".equals(this.request.adType)) {
                    servedFromCache = true;
                    sendAdRequest(this.request, true);
                } else {
                    fireAdRequest();
                }
            }
        }
    }

    private void fireAdRequest() {
        if (this.request != null) {
            AdService adService = AdService.forAdType(this.request.adType);
            // Nothing is sent when no ad service exists for the ad type.
            if (adService != null) {
                PreloadRequest adRequest = PreloadRequest.create(this.request.placementId, this.request.targetingParams, this.request.adType, this.request.slotSize);
                adRequest.adFormat = this.request.adFormat;
                adService.preload(adRequest);
            }
        }
    }

    /**
     * Cache given ad asynchronously
     *
     * @param ad ad object to be cached
     */
    final void cacheAd(final Ad ad) {
        // Each call starts a new thread so the caller does not wait on the cache. The order in
        // which concurrent calls reach the cache is not fixed.
        Thread thread = new Thread() {
            public final void run() {
                AdRequestHandler.this.adCache.addAd(ad);
            }
        };
        thread.start();
    }

    /**
     * Evict ad from cache
     *
     * @param key key of the ad to be evicted
     */
    final void evictCachedAd(final String key) {
        Thread thread = new Thread() {
            public final void run() {
                AdRequestHandler.this.adCache.removeAd(key);
            }
        };
        thread.start();
    }

    /**
     * Sends an ad request to the server
     *
     * @param adRequest          Ad request params
     * @param preLoadServerCause flag which marks the request as a preload request
     * @return The internally generated client side request ID.
     */
    final String sendAdRequest(AdRequestParams adRequest, boolean preLoadServerCause) {
        // The flag is put into requestParams so the request carries it and getPreloadFlag()
        // reports it in events: "1" for a refill, "0" otherwise.
        if (adRequest != null) {
            if (adRequest.requestParams == null) {
                adRequest.requestParams = new HashMap<>();
            }
            adRequest.requestParams.put("preload-request", String.valueOf(preLoadServerCause ? 1 : 0));
        }
        AssetStore.load();
        AdServerRequest request = new AdServerRequest(adRequest.accountId, adRequest.placementId, adRequest.userId, AssetStore.getStoredUrls());
        request.slotSize = adRequest.slotSize;
        request.targetingParams = adRequest.targetingParams;
        request.adType = adRequest.adType;
        request.landingType = adRequest.landingType;
        request.maxAds = adRequest.adSpec.maxAdsPerResponse;
        request.requestParams = adRequest.requestParams;
        request.landingType = adRequest.landingType;
        request.contextId = adRequest.contextId;
        // timeoutSeconds is converted to milliseconds. For example, 30 becomes 30000.
        request.connectTimeoutMs = adRequest.timeoutSeconds * 1000;
        request.readTimeoutMs = adRequest.timeoutSeconds * 1000;
        request.adFormat = adRequest.adFormat;
        // The start time is recorded before the request is sent, so every response callback
        // measures latency from this point.
        requestStartTime = SystemClock.elapsedRealtime();
        new AdServerHandler(request, this).send();
        Map<String, Object> param = new HashMap<>();
        param.put("isPreloaded", adRequest.getPreloadFlag());
        param.put("clientRequestId", request.clientRequestId);
        param.put("im-accid", SdkInfo.getAccountId());
        listener.trackEvent("ads", "ServerCallInitiated", param);
        // The client request ID is both tracked and returned to the caller.
        return request.clientRequestId;
    }

    /**
     * Called when an ad server returns a valid response
     *
     * @param response server response
     */
    @Override
    public final void onResponse(final AdServerResponse response) {
        // parseAds returns null on a parse failure and an empty list when the server sent no ads.
        List<Ad> ads = parseAds(response);
        if (ads == null) { // parsing error
            new StringBuilder("Could not parse ad response:").append(response.networkResponse.getBody());
            if (!servedFromCache) {
                listener.onAdFailed(this.request.placementId, new AdRequestStatus(AdRequestStatus.StatusCode.INTERNAL_ERROR));
            }
        } else if (ads.size() == 0) { // no fill
            new StringBuilder("Ad response received but no ad available:").append(response.networkResponse.getBody());
            Map<String, Object> params = new HashMap<>();
            params.put("latency", SystemClock.elapsedRealtime() - requestStartTime);
            params.put("isPreloaded", request.getPreloadFlag());
            params.put("im-accid", SdkInfo.getAccountId());
            listener.trackEvent("ads", "ServerNoFill", params);
            if (!servedFromCache) {
                listener.onAdFailed(this.request.placementId, new AdRequestStatus(AdRequestStatus.StatusCode.NO_FILL));
            }
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("numberOfAdsReturned", ads.size());
            params.put("latency", SystemClock.elapsedRealtime() - requestStartTime);
            params.put("isPreloaded", request.getPreloadFlag());
            params.put("im-accid", SdkInfo.getAccountId());
            listener.trackEvent("ads", "ServerFill", params);
            // The first ad's markup type decides how the whole response is handled. Types other
            // than INMOBIJSON and HTML are dropped.
            String adType = ads.get(0).getMarkupType();
            String keywords = AdService.getKeywords(this.request.targetingParams);
            Ad failedAd = ads.get(0);
            if (adType != null) {
                switch (adType.toUpperCase(Locale.ENGLISH)) {
                    case "INMOBIJSON":
                        if ("int".equals(this.request.adType)) {
                            // subList(0, size) covers every ad, so interstitials cache all
                            // returned ads. The first ad also goes to onAdLoaded.
                            adCache.addAds(ads.subList(0, ads.size()), this.request.placementId, this.request.adSpec.maxCachedAds, this.request.adType, this.request.adFormat, keywords);
                            if (!servedFromCache) {
                                listener.onAdLoaded(this.request.placementId, ads.get(0));
                            }
                        } else if ("native".equals(this.request.adType)) {
                            adCache.addAds(ads, this.request.placementId, this.request.adSpec.maxCachedAds, this.request.adType, this.request.adFormat, keywords);
                            if (!servedFromCache) {
                                // For native ads, the ad handed out is taken from the cache and
                                // put at the front of ads. This makes it the one whose asset batch
                                // reports back through prefetchAssets.
                                Ad failedAdNative = adCache.takeAd(request.placementId, request.contextId, request.adFormat, keywords);
                                if (failedAdNative != null) {
                                    ads.add(0, failedAdNative);
                                    failedAd = failedAdNative;
                                }
                                listener.onAdCached(this.request.placementId, failedAd);
                                checkCacheThreshold();
                            }
                        }
                        prefetchAssets(ads);
                        break;
                    case "HTML":
                        // Without a prior cache hit, the first ad goes straight to the listener
                        // and only the rest are cached. After a cache hit, every returned ad is
                        // cached.
                        int adBeginIndex = 0;
                        if (!servedFromCache) {
                            adBeginIndex = 1;
                        }
                        adCache.addAds(ads.subList(adBeginIndex, ads.size()), this.request.placementId, this.request.adSpec.maxCachedAds, this.request.adType, this.request.adFormat, keywords);
                        if (!servedFromCache) {
                            listener.onAdCached(this.request.placementId, ads.get(0));
                            checkCacheThreshold();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only the first ad's batch reports back to the listener. Other ads' assets are downloaded
     * with no listener. If the first ad has no asset URLs, success is reported at once and the
     * remaining ads are skipped.
     */
    final void prefetchAssets(List<Ad> ads) {
        if (ads != null && ads.size() > 0) {
            // Process ad to fetch its assets
            Ad ad = ads.get(0);
            if (ad != null && ad.getMarkupType().equalsIgnoreCase("inmobiJson")) {
                Set<String> assetUrls = ad.getAssetUrls();
                if (assetUrls.size() == 0) {
                    listener.onAssetsFetched(request.placementId, true);
                    return;
                } else {
                    AssetBatch batch = new AssetBatch(UUID.randomUUID().toString(), ad.clientRequestId, assetUrls, this.assetFetchListener);
                    AssetFetcher.getInstance().fetch(batch);
                }
            }
            // Process remaining ads to download their assets, if any
            List<Ad> otherAds = ads.subList(1, ads.size());
            for (Ad otherAd : otherAds) {
                if (otherAd != null && otherAd.getMarkupType().equalsIgnoreCase("inmobiJson")) {
                    Set<String> assetUrls = otherAd.getAssetUrls();
                    if (assetUrls.size() != 0) {
                        AssetBatch assetBatch = new AssetBatch(UUID.randomUUID().toString(), otherAd.clientRequestId, assetUrls, null);
                        AssetFetcher.getInstance().fetch(assetBatch);
                    }
                }
            }
        }
    }

    /**
     * This method parses the ad server response and creates the corresponding ad objects.
     * Returns null in case of parsing errors or when none of the returned ads could be parsed.
     */
    private List<Ad> parseAds(AdServerResponse response) {
        List<Ad> adList = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(response.networkResponse.getBody());
            String requestId = responseJson.getString("requestId").trim();
            JSONArray ads = responseJson.getJSONArray("ads");
            if (ads != null) {
                // The number of ads read is capped by response.request.maxAds. For example, 5 ads in the
                // response with a cap of 3 reads only 3.
                int serverAdCount = Math.min(response.request.maxAds, ads.length());
                for (int adCount = 0; adCount < serverAdCount; ++adCount) {
                    JSONObject jsonAd = ads.getJSONObject(adCount);
                    // Each ad's ID is the server requestId plus its index, for example requestId_0
                    // and requestId_1.
                    Ad nativeAd = Ad.Parser.parse(jsonAd, response.request.placementId, response.request.adType, response.request.contextId, requestId + "_" + adCount, response.request.clientRequestId, this.request.adFormat);
                    if (nativeAd != null) {
                        adList.add(nativeAd);
                    }
                }
                // If ads were sent but none could be parsed, null is returned, so the caller
                // reports an internal error rather than no fill.
                if(serverAdCount > 0 && adList.isEmpty()) {
                    adList = null;
                }
            }
        } catch (JSONException j) {
            Map<String, Object> params = new HashMap<>();
            params.put("errorCode", "ParsingError");
            params.put("reason", j.getLocalizedMessage());
            params.put("latency", SystemClock.elapsedRealtime() - requestStartTime);
            params.put("im-accid", SdkInfo.getAccountId());
            listener.trackEvent("ads", "ServerError", params);
            adList = null;
        }
        return adList;
    }

    /**
     * Called from ad server handler when an ad server returns an error response
     *
     * @param response server response
     */
    @Override
    public final void onError(AdServerResponse response) {
        // The error is tracked and reported only while nothing has been served from the cache.
        if (!servedFromCache) {
            Map<String, Object> params = new HashMap<>();
            params.put("errorCode", String.valueOf(response.networkResponse.error.code.getValue()));
            params.put("reason", response.networkResponse.error.message);
            params.put("latency", SystemClock.elapsedRealtime() - requestStartTime);
            params.put("im-accid", SdkInfo.getAccountId());
            listener.trackEvent("ads", "ServerError", params);
            listener.onAdFailed(this.request.placementId, response.status);
        }
    }

    /**
     * The interface Ad listener.
     */
    public interface AdListener {
        /**
         * When an ad for a specified slot ID is loaded
         *
         * @param slotId the slot id
         * @param ad     ad which is loaded
         */
        void onAdLoaded(long slotId, Ad ad);

        /**
         * When an ad fetch has failed
         *
         * @param slotId  the slot id
         * @param adError error code for failure
         */
        void onAdFailed(long slotId, AdRequestStatus adError);

        /**
         * Invoked when assets are fetched for an ad
         *
         * @param slotId the slot id
         * @param status status which is true when assets were fetched successfully else false
         */
        void onAssetsFetched(long slotId, boolean status);

        /**
         * Called on ad cache hit
         *
         * @param slotId the slot id
         * @param ad     cached ad which is served
         */
        void onAdCached(long slotId, Ad ad);

        /**
         * Used for Beacons
         */
        void trackEvent(String category, String event, Map<String, Object> params);
    }
}
