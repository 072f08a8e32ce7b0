/*
 * Runs the ad loading path end to end under Robolectric and prints what happens rather than
 * asserting anything. It starts AdServerStub on a free port, points the "ads.server" property at
 * it and sets up SdkInfo. It then fills AdRequestParams for placement 1001 and calls loadAd twice
 * on one AdRequestHandler. The listener prints each callback and event, and onAssetsFetched also
 * releases a semaphore that the run waits on after each loadAd.
 */
package com.inmobi.ads;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AdServerStub;

/**
 * Example: loads a native ad for placement 1001 from the ad server stand-in, then the next one
 * from the cache, printing every callback and tracked event.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = AdServerStub.start(0, "stubs/ad-server.json");
        // Set before any request, so the handler's requests reach this stub server.
        System.setProperty("ads.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        com.inmobi.commons.a.SdkInfo.init(RuntimeEnvironment.getApplication(), "example-account");

        AdRequestParams params = new AdRequestParams();
        params.accountId = "example-account";
        params.placementId = 1001;
        params.adType = "native";
        params.slotSize = "320x50";
        params.targetingParams = new HashMap<>();
        params.targetingParams.put("age", "30");
        params.adSpec = new AdConfig.AdSpec(5, 2, 1, 3600);
        params.adFormat = AdFormat.DISPLAY;
        params.timeoutSeconds = 10;

        final Semaphore assetsFetched = new Semaphore(0);
        AdRequestHandler handler = new AdRequestHandler(new AdRequestHandler.AdListener() {
            public void onAdLoaded(long slotId, Ad ad) {
                System.out.println("onAdLoaded(" + slotId + ", " + ad.id + " " + ad.markup + ")");
            }

            public void onAdFailed(long slotId, AdRequestStatus adError) {
                System.out.println("onAdFailed(" + slotId + ", " + adError.status + ")");
            }

            public void onAssetsFetched(long slotId, boolean status) {
                System.out.println("onAssetsFetched(" + slotId + ", " + status + ")");
                assetsFetched.release();
            }

            public void onAdCached(long slotId, Ad ad) {
                System.out.println("onAdCached(" + slotId + ", " + ad.id + " " + ad.markup + ")");
            }

            public void trackEvent(String category, String event, Map<String, Object> eventParams) {
                System.out.println("trackEvent " + category + " " + event + " " + eventParams);
            }
        });
        handler.request = params;
        System.out.println("loadAd -> " + handler.loadAd());
        // Waits up to ten seconds for onAssetsFetched. The boolean result is ignored, so a timeout
        // just lets the run go on.
        assetsFetched.tryAcquire(10, TimeUnit.SECONDS);
        System.out.println("loadAd -> " + handler.loadAd());
        assetsFetched.tryAcquire(10, TimeUnit.SECONDS);
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
