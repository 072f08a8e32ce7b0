package com.inmobi.ads.b;

/**
 * An asset of a batch, once it was fetched or tried.
 */
public final class b {
    /** ms taken to get it */
    public final long a;
    /** its URL */
    public final String d;
    /** its size in bytes, 0 when it could not be fetched */
    public final long e;
    /** true when it was already stored */
    public final boolean j;

    b(String url, long latency, long size, boolean stored) {
        this.d = url;
        this.a = latency;
        this.e = size;
        this.j = stored;
    }
}
