package com.inmobi.ads;

import java.util.Map;

/**
 * A preload request for the ad service.
 */
final class au {
    final long placementId;
    final Map<String, String> targeting;
    final String adType;
    final String slotSize;
    c.a f;

    private au(long placementId, Map<String, String> targeting, String adType, String slotSize) {
        this.placementId = placementId;
        this.targeting = targeting;
        this.adType = adType;
        this.slotSize = slotSize;
    }

    static au a(long placementId, Map<String, String> targeting, String adType, String slotSize) {
        return new au(placementId, targeting, adType, slotSize);
    }
}
