package com.inmobi.ads;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ad cache: one instance, oldest ad first, safe across threads. Ads are looked up by
 * placement, context id, format and keywords.
 */
final class bo {
    private static final bo INSTANCE = new bo();
    private final List<q> ads = new ArrayList<>();

    private bo() {
    }

    static bo a() {
        return INSTANCE;
    }

    /**
     * @return how many fresh ads are cached under the key
     */
    static int a(long placementId, String contextId, c.a format, String keywords) {
        synchronized (INSTANCE) {
            int count = 0;
            for (q ad : INSTANCE.ads) {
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
    static int a(String adType, long maxAgeSeconds) {
        synchronized (INSTANCE) {
            long now = SystemClock.elapsedRealtime();
            int count = 0;
            for (Iterator<q> it = INSTANCE.ads.iterator(); it.hasNext(); ) {
                q ad = it.next();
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
    synchronized q b(long placementId, String contextId, c.a format, String keywords) {
        for (Iterator<q> it = ads.iterator(); it.hasNext(); ) {
            q ad = it.next();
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
    synchronized void a(q ad) {
        ad.cachedAt = SystemClock.elapsedRealtime();
        ads.add(ad);
    }

    /**
     * Evicts the ad with this id.
     */
    synchronized void a(String key) {
        for (Iterator<q> it = ads.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(key)) {
                it.remove();
            }
        }
    }

    /**
     * Stores ads for a placement under a type, format and keywords, then drops the placement's
     * oldest ads beyond limit.
     */
    synchronized void a(List<q> newAds, long placementId, int limit, String adType, c.a format, String keywords) {
        for (q ad : newAds) {
            ad.adType = adType;
            ad.format = format;
            ad.keywords = keywords;
            a(ad);
        }
        int count = 0;
        for (q ad : ads) {
            if (ad.c == placementId) {
                count++;
            }
        }
        for (Iterator<q> it = ads.iterator(); count > limit && it.hasNext(); ) {
            if (it.next().c == placementId) {
                it.remove();
                count--;
            }
        }
    }

    /**
     * @return the ads cached in a context that use an asset
     */
    synchronized List<q> a(String assetUrl, String contextId) {
        List<q> found = new ArrayList<>();
        for (q ad : ads) {
            if (ad.c().contains(assetUrl) && equal(ad.contextId, contextId)) {
                found.add(ad);
            }
        }
        return found;
    }

    /**
     * @return the ads cached in a context that use an asset (the list a(assetUrl, contextId) gives)
     */
    List<q> b(String assetUrl, String contextId) {
        return a(assetUrl, contextId);
    }

    private static boolean matches(q ad, long placementId, String contextId, c.a format, String keywords) {
        return ad.c == placementId && equal(ad.contextId, contextId) && ad.format == format
                && equal(ad.keywords, keywords);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
