package com.inmobi.ads.b;

import com.inmobi.commons.a.SdkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * The store of downloaded assets: one file per URL, named by the encoded URL, in the app's cache
 * folder.
 */
public final class AssetStore {
    private static final Map<String, File> stored = new ConcurrentHashMap<>();

    private AssetStore() {
    }

    /**
     * Loads the store from its folder.
     */
    public static void load() {
        File[] files = folder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                stored.put(URLDecoder.decode(files[i].getName(), "UTF-8"), files[i]);
            } catch (UnsupportedEncodingException ignored) {
                // UTF-8 is always there
            }
        }
    }

    /**
     * @return what a request tells the server of the store: the URLs of the stored assets
     */
    public static JSONArray getStoredUrls() {
        return new JSONArray(stored.keySet());
    }

    /**
     * @return the stored file of a URL, or null
     */
    static File getFile(String url) {
        File file = stored.get(url);
        return file != null && file.exists() ? file : null;
    }

    /**
     * Stores an asset's bytes for its URL.
     */
    static File store(String url, InputStream in) throws IOException {
        File file = new File(folder(), URLEncoder.encode(url, "UTF-8"));
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        stored.put(url, file);
        return file;
    }

    private static File folder() {
        File folder = new File(SdkInfo.getContext().getCacheDir(), "ad-assets");
        folder.mkdirs();
        return folder;
    }
}
