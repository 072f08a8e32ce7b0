package com.inmobi.ads;

import com.inmobi.commons.core.network.b;
import com.inmobi.commons.core.network.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an ad request to the ad server, whose address is the system property "ads.server", off
 * the calling thread, and hands the reply to its listener on that thread.
 */
final class bp {
    static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";
    private final bq request;
    private final a listener;

    bp(bq request, a listener) {
        this.request = request;
        this.listener = listener;
    }

    void a() {
        new Thread() {
            public final void run() {
                send();
            }
        }.start();
    }

    private void send() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("ads.server", DEFAULT_SERVER)).openConnection();
            connection.setConnectTimeout(request.p);
            connection.setReadTimeout(request.q);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body().toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                listener.a(new br(new c(read(connection.getInputStream()), null), null, request));
            } else {
                fail(b.HTTP_ERROR, "HTTP " + code, d.a.SERVER_ERROR);
            }
        } catch (SocketTimeoutException e) {
            fail(b.TIMED_OUT, e.getMessage(), d.a.REQUEST_TIMED_OUT);
        } catch (IOException e) {
            fail(b.NETWORK_UNAVAILABLE, e.getMessage(), d.a.NETWORK_UNREACHABLE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fail(b code, String message, d.a status) {
        listener.b(new br(new c(null, new com.inmobi.commons.core.network.a(code, message)), new d(status), request));
    }

    private JSONObject body() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("im-accid", request.accountId);
        body.put("placementId", request.a);
        body.put("landingType", request.b);
        body.put("contextId", request.c);
        body.put("adCount", request.d);
        body.put("adType", request.e);
        body.put("slotSize", request.f);
        body.put("clientRequestId", request.i);
        body.put("adFormat", request.j == null ? null : request.j.name());
        body.put("cachedAssets", request.cachedAssets);
        if (request.g != null) {
            body.put("targeting", new JSONObject(request.g));
        }
        if (request.h != null) {
            body.put("params", new JSONObject(request.h));
        }
        if (request.userId != null) {
            body.put("u-id", new JSONObject(request.userId.a));
        }
        return body;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Gets the replies: a(reply) for a reply with a body, b(reply) for a failed request.
     */
    interface a {
        void a(br response);

        void b(br response);
    }
}
