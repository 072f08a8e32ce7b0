package com.inmobi.ads.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A batch of asset URLs to fetch for one ad.
 */
public final class AssetBatch {
    final String id;
    final Set<String> urls;
    final AssetBatchListener listener;
    /** the batch's assets, added as they are fetched or tried */
    public final List<Asset> assets = new ArrayList<>();
    /** the client request id of the ad */
    public final String clientRequestId;

    public AssetBatch(String id, String clientRequestId, Set<String> urls, AssetBatchListener listener) {
        this.id = id;
        this.clientRequestId = clientRequestId;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "AssetBatch " + id + " " + urls;
    }
}
