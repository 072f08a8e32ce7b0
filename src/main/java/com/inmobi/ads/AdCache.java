package com.inmobi.ads;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ad cache: one instance, oldest ad first, safe across threads. Ads are looked up by
 * placement, context id, format and keywords.
 */
final class AdCache {
    private static final AdCache INSTANCE = new AdCache();
    private final List<Ad> ads = new ArrayList<>();

    private AdCache() {
    }

    static AdCache getInstance() {
        return INSTANCE;
    }

    /**
     * @return how many fresh ads are cached under the key
     */
    static int countAds(long placementId, String contextId, AdFormat format, String keywords) {
        synchronized (INSTANCE) {
            int count = 0;
            for (Ad ad : INSTANCE.ads) {
                if (matches(ad, placementId, contextId, format, keywords)) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Removes the ads of a type cached maxAgeSeconds ago or earlier.
     *
     * @return how many were removed
     */
    static int removeExpiredAds(String adType, long maxAgeSeconds) {
        synchronized (INSTANCE) {
            long now = SystemClock.elapsedRealtime();
            int count = 0;
            for (Iterator<Ad> it = INSTANCE.ads.iterator(); it.hasNext(); ) {
                Ad ad = it.next();
                if (adType.equals(ad.adType) && now - ad.cachedAt >= maxAgeSeconds * 1000) {
                    it.remove();
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Takes out the oldest ad cached under the key.
     *
     * @return the ad, or null when there is none
     */
    synchronized Ad takeAd(long placementId, String contextId, AdFormat format, String keywords) {
        for (Iterator<Ad> it = ads.iterator(); it.hasNext(); ) {
            Ad ad = it.next();
            if (matches(ad, placementId, contextId, format, keywords)) {
                it.remove();
                return ad;
            }
        }
        return null;
    }

    /**
     * Stores one ad.
     */
    synchronized void addAd(Ad ad) {
        ad.cachedAt = SystemClock.elapsedRealtime();
        ads.add(ad);
    }

    /**
     * Evicts the ad with this id.
     */
    synchronized void removeAd(String key) {
        for (Iterator<Ad> it = ads.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(key)) {
                it.remove();
            }
        }
    }

    /**
     * Stores ads for a placement under a type, format and keywords, then drops the placement's
     * oldest ads beyond limit.
     */
    synchronized void addAds(List<Ad> newAds, long placementId, int limit, String adType, AdFormat format, String keywords) {
        for (Ad ad : newAds) {
            ad.adType = adType;
            ad.format = format;
            ad.keywords = keywords;
            addAd(ad);
        }
        int count = 0;
        for (Ad ad : ads) {
            if (ad.placementId == placementId) {
                count++;
            }
        }
        for (Iterator<Ad> it = ads.iterator(); count > limit && it.hasNext(); ) {
            if (it.next().placementId == placementId) {
                it.remove();
                count--;
            }
        }
    }

    /**
     * @return the ads cached in a context that use an asset
     */
    synchronized List<Ad> getAdsUsingAsset(String assetUrl, String contextId) {
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads) {
            if (ad.getAssetUrls().contains(assetUrl) && equal(ad.contextId, contextId)) {
                found.add(ad);
            }
        }
        return found;
    }

    private static boolean matches(Ad ad, long placementId, String contextId, AdFormat format, String keywords) {
        return ad.placementId == placementId && equal(ad.contextId, contextId) && ad.format == format
                && equal(ad.keywords, keywords);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
