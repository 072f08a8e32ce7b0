package com.inmobi.ads.b;

/**
 * Gets the outcome of an asset batch.
 */
public interface AssetBatchListener {
    /**
     * Any asset of the batch could not be fetched.
     */
    void onAssetsFetchFailure(AssetBatch batch);

    /**
     * Every asset of the batch was fetched or already stored.
     */
    void onAssetsFetchSuccess(AssetBatch batch);
}
