package com.inmobi.ads.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A batch of asset URLs to fetch for one ad.
 */
public final class c {
    final String id;
    final Set<String> urls;
    final g listener;
    /** the batch's assets, added as they are fetched or tried */
    public final List<b> a = new ArrayList<>();
    /** the client request id of the ad */
    public final String f;

    public c(String id, String clientRequestId, Set<String> urls, g listener) {
        this.id = id;
        this.f = clientRequestId;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "AssetBatch " + id + " " + urls;
    }
}
