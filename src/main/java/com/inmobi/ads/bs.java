package com.inmobi.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad service of an ad type: preloads ads into the cache. Only native ads have one.
 */
final class bs {
    private static final int TIMEOUT_MS = 30000;
    private static final bs NATIVE = new bs(new ar.b(5, 3, 2, 3600));
    private final ar.b spec;

    private bs(ar.b spec) {
        this.spec = spec;
    }

    /**
     * @return the keywords string of targeting params: "key=value" pairs in key order joined by
     * "&", "" for none
     */
    static String a(Map<String, String> targeting) {
        StringBuilder keywords = new StringBuilder();
        if (targeting != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(targeting).entrySet()) {
                if (keywords.length() > 0) {
                    keywords.append('&');
                }
                keywords.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return keywords.toString();
    }

    /**
     * @return the ad service of an ad type, or null where the type has none
     */
    static bs a(String adType) {
        return "native".equals(adType) ? NATIVE : null;
    }

    /**
     * Sends a preload request and stores the ads of its reply in the cache.
     */
    void a(final au adRequest) {
        com.inmobi.ads.b.e.a();
        final bq request = new bq(com.inmobi.commons.a.a.d(), adRequest.placementId, null, com.inmobi.ads.b.e.c());
        request.d = spec.b;
        request.e = adRequest.adType;
        request.f = adRequest.slotSize;
        request.g = adRequest.targeting;
        request.h = new HashMap<>();
        request.h.put("preload-request", "1");
        request.j = adRequest.f;
        request.p = TIMEOUT_MS;
        request.q = TIMEOUT_MS;
        new bp(request, new bp.a() {
            @Override
            public void a(br response) {
                List<q> ads = new ArrayList<>();
                try {
                    JSONObject reply = new JSONObject(response.a.b());
                    String requestId = reply.getString("requestId").trim();
                    JSONArray jsonAds = reply.getJSONArray("ads");
                    for (int i = 0; i < Math.min(request.d, jsonAds.length()); i++) {
                        q ad = q.a.a(jsonAds.getJSONObject(i), request.a, request.e, request.c, requestId + "_" + i, request.i, request.j);
                        if (ad != null) {
                            ads.add(ad);
                        }
                    }
                } catch (JSONException e) {
                    return;
                }
                bo.a().a(ads, request.a, spec.a, request.e, request.j, bs.a(request.g));
            }

            @Override
            public void b(br response) {
            }
        }).a();
    }
}
