/*
 * Carries the placement, targeting, ad type and slot size for one preload, all fixed at create;
 * preload copies them into its server request.
 */
package com.inmobi.ads;

import java.util.Map;

/**
 * A preload request for the ad service.
 */
final class PreloadRequest {
    final long placementId;
    final Map<String, String> targeting;
    final String adType;
    final String slotSize;
    /**
     * This is the only field that can change after create; when it is left null, the body has no
     * adFormat and the ads are cached under a null format.
     */
    AdFormat adFormat;

    private PreloadRequest(long placementId, Map<String, String> targeting, String adType, String slotSize) {
        this.placementId = placementId;
        this.targeting = targeting;
        this.adType = adType;
        this.slotSize = slotSize;
    }

    static PreloadRequest create(long placementId, Map<String, String> targeting, String adType, String slotSize) {
        return new PreloadRequest(placementId, targeting, adType, slotSize);
    }
}
