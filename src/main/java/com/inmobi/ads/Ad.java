package com.inmobi.ads;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad from the server.
 */
final class Ad {
    final String id;
    final String markup;
    final long placementId;
    private final String markupType;
    String adType;
    final String contextId;
    final String clientRequestId;
    AdFormat format;
    private final Set<String> assetUrls;
    /** The targeting keywords it was cached under. */
    String keywords = "";
    /** SystemClock.elapsedRealtime() when it was cached. */
    long cachedAt;

    Ad(String id, String markupType, String markup, long placementId, String adType, String contextId,
      String clientRequestId, AdFormat format, Set<String> assetUrls) {
        this.id = id;
        this.markupType = markupType;
        this.markup = markup;
        this.placementId = placementId;
        this.adType = adType;
        this.contextId = contextId;
        this.clientRequestId = clientRequestId;
        this.format = format;
        this.assetUrls = assetUrls;
    }

    /**
     * @return the markup type, such as "inmobiJson" or "html"
     */
    final String getMarkupType() {
        return markupType;
    }

    /**
     * @return the URLs of the assets that the ad shows
     */
    final Set<String> getAssetUrls() {
        return assetUrls;
    }

    static final class Parser {
        private Parser() {
        }

        /**
         * Reads one ad of the server's reply: {"markupType": ..., "markup": ..., "assetUrls": [...]}.
         *
         * @return the ad, or null when it lacks its markup type or markup
         */
        static Ad parse(JSONObject json, long placementId, String adType, String contextId, String adId,
                   String clientRequestId, AdFormat format) {
            try {
                Set<String> urls = new LinkedHashSet<>();
                JSONArray assets = json.optJSONArray("assetUrls");
                for (int i = 0; assets != null && i < assets.length(); i++) {
                    urls.add(assets.getString(i));
                }
                return new Ad(adId, json.getString("markupType"), json.getString("markup"), placementId, adType,
                        contextId, clientRequestId, format, urls);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
