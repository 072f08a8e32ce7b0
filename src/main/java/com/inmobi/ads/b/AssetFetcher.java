/*
 * Fills AssetStore with the assets of ad batches on one worker thread, so batches run one after
 * another in the order they were submitted. For each URL it reuses the stored file when there is
 * one, otherwise downloads the asset over HTTP and stores it, recording an Asset with the time
 * taken, the size and whether it was already stored. Once the whole batch is done, the batch's
 * listener is called from the worker thread.
 */
package com.inmobi.ads.b;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches asset batches into the asset store, one batch at a time on a worker thread.
 */
public final class AssetFetcher {
    private static final int TIMEOUT_MS = 30000;
    private static final AssetFetcher INSTANCE = new AssetFetcher();
    /**
     * With one thread, two batches naming the same URL never download it at the same time; the
     * later batch finds it stored.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private AssetFetcher() {
    }

    public static AssetFetcher getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the batch's URLs that are not stored yet, then tells the batch's listener, if it has
     * one: onAssetsFetchSuccess when all came, onAssetsFetchFailure when any failed.
     */
    public void fetch(final AssetBatch batch) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean fetched = true;
                for (String url : batch.urls) {
                    long start = SystemClock.elapsedRealtime();
                    File file = AssetStore.getFile(url);
                    // This reflects the store before this step, so an asset downloaded just now is
                    // recorded with cached false.
                    boolean stored = file != null;
                    if (!stored) {
                        file = download(url);
                    }
                    // The latency covers the lookup plus any download, and the size is 0 when the
                    // download failed.
                    batch.assets.add(new Asset(url, SystemClock.elapsedRealtime() - start, file == null ? 0 : file.length(), stored));
                    // A single failure marks the batch as failed, but the loop still tries the
                    // remaining URLs.
                    fetched &= file != null;
                }
                if (batch.listener != null) {
                    if (fetched) {
                        batch.listener.onAssetsFetchSuccess(batch);
                    } else {
                        batch.listener.onAssetsFetchFailure(batch);
                    }
                }
            }
        });
    }

    private static File download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 counts as a failure and nothing is stored.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return AssetStore.store(url, connection.getInputStream());
        } catch (IOException ex) {
            // Connect, read and write errors all count as a failed asset.
            return null;
        }
    }
}
