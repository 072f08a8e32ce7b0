package com.inmobi.ads.b;

/**
 * An asset of a batch, once it was fetched or tried.
 */
public final class Asset {
    /** ms taken to get it */
    public final long latency;
    public final String url;
    /** its size in bytes, 0 when it could not be fetched */
    public final long size;
    /** true when it was already stored */
    public final boolean cached;

    Asset(String url, long latency, long size, boolean cached) {
        this.url = url;
        this.latency = latency;
        this.size = size;
        this.cached = cached;
    }
}
