package com.inmobi.ads.b;

/**
 * Gets the outcome of an asset batch.
 */
public interface g {
    /**
     * Any asset of the batch could not be fetched.
     */
    void a(c batch);

    /**
     * Every asset of the batch was fetched or already stored.
     */
    void b(c batch);
}
