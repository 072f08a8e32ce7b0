/*
 * Checks AdRequestHandler against AdServerStub and, where a case needs a different reply, against
 * a second HttpServer from serve. setUp points the "ads.server" property at the stub before each
 * test. The handler helper builds requests that report to this test's Rec. Results arrive on other
 * threads, so the tests poll Rec's log and the AdCache counts with await and awaitCount. The cases
 * cover server fills and failures, cache hits, expiry, asset prefetch, keyword keys and the ad
 * count read from one reply.
 */
package com.inmobi.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stub.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class AdRequestHandlerTest {
    /**
     * The stub is started for every test; other holds the replacement server from serve, or null.
     */
    private HttpServer stub;
    private HttpServer other;
    /**
     * JUnit makes a new test object for each test method, so each test starts with an empty Rec.
     */
    private final Rec rec = new Rec();

    @Before
    public void setUp() throws Exception {
        com.inmobi.commons.a.SdkInfo.init(RuntimeEnvironment.getApplication(), "acc-1");
        stub = AdServerStub.start(0, "stubs/ad-server.json");
        point(stub.getAddress().getPort());
    }

    @After
    public void tearDown() {
        stub.stop(0);
        if (other != null) {
            other.stop(0);
        }
    }

    @Test
    public void emptyCacheRequestsAndHandlesAFill() {
        AdRequestHandler h = handler(2001, "int", new AdConfig.AdSpec(5, 5, 1, 3600));
        String id = h.loadAd();
        // loadAd returns the same id the handler sends as clientRequestId.
        assertEquals(id, rec.params.get("ServerCallInitiated").get("clientRequestId"));
        assertTrue(await(rec, "loaded:2001:").endsWith("_0"));
        assertTrue(rec.log.contains("ServerFill"));
        // Three ads for 2001 stay cached after the fill. count looks them up under empty keywords,
        // which matches these requests because none of them sets targeting.
        assertEquals(3, count(2001));

        handler(2002, "native", new AdConfig.AdSpec(5, 2, 2, 3600)).loadAd();
        // For 2002 the first ad comes back through onAdCached rather than onAdLoaded.
        assertTrue(await(rec, "cached:2002:").endsWith("_0"));
        // one of the two left, below the threshold 2: the ad service adds the 3 ads it reads
        awaitCount(2002, 4);

        handler(2003, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertTrue(await(rec, "cached:2003:").endsWith("_0"));
        assertEquals(1, count(2003));
    }

    @Test
    public void failuresReachTheListenerUntilAnAdWasServedFromCache() throws Exception {
        // 2999 gets no fill: the listener hears NO_FILL and a ServerNoFill event is tracked.
        handler(2999, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("failed:2999:NO_FILL", await(rec, "failed:2999:"));
        assertTrue(rec.log.contains("ServerNoFill"));
        handler(2005, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("failed:2005:INTERNAL_ERROR", await(rec, "failed:2005:"));

        // From here on, requests go to the serve server. A 200 reply whose body is not JSON is
        // reported as INTERNAL_ERROR with errorCode ParsingError.
        serve(200, "no json");
        handler(2020, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("failed:2020:INTERNAL_ERROR", await(rec, "failed:2020:"));
        assertEquals("ParsingError", rec.params.get("ServerError").get("errorCode"));
        serve(500, "down");
        handler(2021, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("failed:2021:SERVER_ERROR", await(rec, "failed:2021:"));
        assertEquals("HTTP 500", rec.params.get("ServerError").get("reason"));
        // Binding port 0 and closing it at once leaves a port with nothing listening. The
        // connection is refused and reported as NETWORK_UNREACHABLE.
        ServerSocket closed = new ServerSocket(0, 1, stub.getAddress().getAddress());
        closed.close();
        point(closed.getLocalPort());
        handler(2022, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("failed:2022:NETWORK_UNREACHABLE", await(rec, "failed:2022:"));

        // Back on the stub, a cached ad for 2999 is served. The refill request's no fill is
        // tracked as ServerNoFill but is not passed to the listener.
        point(stub.getAddress().getPort());
        rec.log.clear();
        AdCache.getInstance().addAd(ad(2999, "int", "kept"));
        AdRequestHandler h = handler(2999, "int", new AdConfig.AdSpec(5, 5, 1, 3600));
        h.loadAd();
        assertTrue(rec.log.contains("cached:2999:kept"));
        await(rec, "ServerNoFill");
        // Gives any late onAdFailed time to be logged before the check that none came.
        Thread.sleep(200);
        assertFalse(rec.log.toString().contains("failed:"));
        // the same handler misses the now empty cache: its fresh request's failure is told
        h.loadAd();
        assertEquals("failed:2999:NO_FILL", await(rec, "failed:2999:"));
    }

    @Test
    public void cacheHitServesTheOldestAdAndRefills() {
        AdRequestHandler h = handler(2010, "int", new AdConfig.AdSpec(5, 3, 3, 3600));
        String first = h.loadAd();
        await(rec, "loaded:2010:");
        rec.log.clear();
        // A second loadAd on the same handler returns the same id. It is answered from the cache
        // and tracked as AdCacheHit.
        assertEquals(first, h.loadAd());
        assertTrue(rec.log.contains("AdCacheHit"));
        assertTrue(await(rec, "cached:2010:").endsWith("_0"));
        // The refill request made after the hit is marked isPreloaded "1", and the cache then
        // grows to five ads.
        assertEquals("1", rec.params.get("ServerCallInitiated").get("isPreloaded"));
        awaitCount(2010, 5);
    }

    @Test
    public void expiredAdsAreRemovedAndReportedFirst() throws Exception {
        // "old" is 60 seconds older than "new" when the request runs with 60 as the spec's last
        // value. Only "old" is dropped and counted in AdCacheAdExpired; "new" is served, which
        // leaves none.
        AdCache.getInstance().addAd(ad(2011, "video", "old"));
        // Moves Robolectric's system clock forward, not real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        AdCache.getInstance().addAd(ad(2011, "video", "new"));
        handler(2011, "video", new AdConfig.AdSpec(5, 5, 0, 60)).loadAd();
        assertEquals(1, rec.params.get("AdCacheAdExpired").get("count"));
        assertTrue(rec.log.contains("cached:2011:new"));
        assertEquals(0, count(2011));
    }

    @Test
    public void prefetchTracksAssetsAndTellsEachPlacementOnce() throws Exception {
        handler(2006, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("assets:2006:true", await(rec, "assets:2006:"));
        // 2006's assets bring two VideoAssetDownloaded events.
        assertEquals(2, Collections.frequency(rec.log, "VideoAssetDownloaded"));

        // A second listener on a separate handler. From its fourth log entry on, it sees the
        // cached-asset event, then the asset results for 2006 and 2007, one each.
        Rec rec2 = new Rec();
        AdRequestHandler h = new AdRequestHandler(rec2);
        h.request = handler(2007, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).request;
        h.loadAd();
        await(rec2, "assets:2007:");
        assertEquals(Arrays.asList("GotCachedVideoAsset", "assets:2006:true", "assets:2007:true"), rec2.log.subList(3, rec2.log.size()));

        // 2008's asset download fails, so onAssetsFetched reports false; 2009 still succeeds
        // afterwards.
        handler(2008, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("assets:2008:false", await(rec, "assets:2008:"));
        assertTrue(rec.log.contains("VideoAssetDownloadFailed"));
        handler(2009, "int", new AdConfig.AdSpec(5, 5, 1, 3600)).loadAd();
        assertEquals("assets:2009:true", await(rec, "assets:2009:"));
    }

    @Test
    public void cacheAdAndEvictCachedAdWorkOnTheirOwnThreads() throws Exception {
        AdRequestHandler h = new AdRequestHandler(rec);
        // cacheAd and evictCachedAd return before the cache changes, so the counts are polled.
        h.cacheAd(ad(2040, "banner", "key-2040"));
        awaitCount(2040, 1);
        h.evictCachedAd("key-2040");
        awaitCount(2040, 0);
    }

    @Test
    public void keywordsAreTheSortedTargetingAndKeyTheCache() throws Exception {
        // Reverse order makes the map iterate city before age, yet getKeywords still returns the
        // keys in ascending order.
        Map<String, String> targeting = new TreeMap<>(Collections.reverseOrder());
        targeting.put("age", "30");
        targeting.put("city", "Pune");
        assertEquals("age=30&city=Pune", AdService.getKeywords(targeting));
        // null targeting gives the empty string, the same key that count uses.
        assertEquals("", AdService.getKeywords((Map<String, String>) null));
        // An ad stored under the keyword string is found only with that string, not with the empty
        // one.
        AdCache.getInstance().addAds(Arrays.asList(ad(2030, "banner", "k")), 2030, 5, "banner", AdFormat.DISPLAY, AdService.getKeywords(targeting));
        assertEquals(0, count(2030));
        assertEquals(1, AdCache.countAds(2030, null, AdFormat.DISPLAY, "age=30&city=Pune"));
    }

    @Test
    public void aReplyIsReadUpToTheAdCountAndTheCacheKeepsTheLimit() throws Exception {
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            ads.append(i == 0 ? "" : ",").append("{\"markupType\":\"inmobiJson\",\"markup\":\"m\"}");
        }
        // The reply holds five ads.
        serve(200, "{\"requestId\":\"r\",\"ads\":[" + ads + "]}");
        handler(2031, "int", new AdConfig.AdSpec(2, 3, 1, 3600)).loadAd();
        await(rec, "loaded:2031:");
        // Only three of them are read, as numberOfAdsReturned shows, and two stay cached for 2031.
        assertEquals(3, rec.params.get("ServerFill").get("numberOfAdsReturned"));
        assertEquals(2, count(2031));
    }

    /**
     * Builds a handler for one placement with a fixed account, the DISPLAY format and a 5 second
     * timeout, reporting to this test's Rec. No targeting is set.
     */
    private AdRequestHandler handler(long placementId, String adType, AdConfig.AdSpec spec) {
        AdRequestHandler h = new AdRequestHandler(rec);
        h.request = new AdRequestParams();
        h.request.accountId = "acc-1";
        h.request.placementId = placementId;
        h.request.adType = adType;
        h.request.adSpec = spec;
        h.request.adFormat = AdFormat.DISPLAY;
        h.request.timeoutSeconds = 5;
        return h;
    }

    /**
     * Parses a minimal html ad whose id is the given string, so tests can spot it in callbacks.
     */
    private static Ad ad(long placementId, String adType, String id) throws Exception {
        return Ad.Parser.parse(new JSONObject("{\"markupType\":\"html\",\"markup\":\"m\"}"), placementId, adType, null, id, "cr", AdFormat.DISPLAY);
    }

    /**
     * Counts the cached ads for a placement with no ad type filter and empty keywords.
     */
    private static int count(long placementId) {
        return AdCache.countAds(placementId, null, AdFormat.DISPLAY, "");
    }

    /**
     * Requests take the server address from this property, so changing it redirects every later
     * request.
     */
    private static void point(int port) {
        System.setProperty("ads.server", "http://127.0.0.1:" + port + "/");
    }

    /**
     * Stops any earlier replacement server, then starts a new one on a fresh local port. The new
     * server answers every path with the given status and body, and requests are pointed at it.
     */
    private void serve(final int code, final String body) throws Exception {
        if (other != null) {
            other.stop(0);
        }
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // The length given is the byte count of the UTF-8 body, so the reply is sent with
                // a fixed length.
                exchange.sendResponseHeaders(code, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        other.start();
        point(other.getAddress().getPort());
    }

    /**
     * Polls the log every 20 ms up to 500 times, about ten seconds, and returns the first entry
     * that starts with prefix. The loop holds the list's lock, as iterating a synchronized list
     * requires.
     */
    private static String await(Rec rec, String prefix) {
        for (int i = 0; i < 500; i++) {
            synchronized (rec.log) {
                for (String entry : rec.log) {
                    if (entry.startsWith(prefix)) {
                        return entry;
                    }
                }
            }
            sleep();
        }
        fail("no " + prefix + " in " + rec.log);
        return null;
    }

    /**
     * Polls the cache count the same way and then asserts, so a timeout fails showing the last
     * count.
     */
    private static void awaitCount(long placementId, int n) {
        for (int i = 0; i < 500 && count(placementId) != n; i++) {
            sleep();
        }
        assertEquals(n, count(placementId));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt ends the test as a failure.
            throw new AssertionError(e);
        }
    }

    /** Logs every callback ("loaded:placement:adId", ...) and every event's name and params. */
    static class Rec implements AdRequestHandler.AdListener {
        /**
         * Synchronized because callbacks arrive from the handler's threads while the test reads
         * the log.
         */
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Keeps only the latest params for each event name; a repeated event overwrites the
         * earlier entry.
         */
        final Map<String, Map<String, Object>> params = new ConcurrentHashMap<>();

        public void onAdLoaded(long slotId, Ad ad) {
            log.add("loaded:" + slotId + ":" + ad.id);
        }

        public void onAdFailed(long slotId, AdRequestStatus adError) {
            log.add("failed:" + slotId + ":" + adError.status);
        }

        public void onAssetsFetched(long slotId, boolean status) {
            log.add("assets:" + slotId + ":" + status);
        }

        public void onAdCached(long slotId, Ad ad) {
            log.add("cached:" + slotId + ":" + ad.id);
        }

        public void trackEvent(String category, String event, Map<String, Object> params) {
            this.params.put(event, params);
            log.add(event);
        }
    }
}
