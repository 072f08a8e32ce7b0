/*
 * Builds one ad request into a JSON body, posts it to the ad server on a new thread and reports
 * the outcome to the listener from that same thread. send only starts the thread, and post does
 * the rest: it writes the body, then on HTTP 200 reads the whole reply and calls onResponse with a
 * null status. A non-200 code, a socket timeout or any other I/O failure goes through fail
 * instead, which wraps a network error and a matching request status and calls onError.
 */
package com.inmobi.ads;

import com.inmobi.commons.core.network.NetworkError;
import com.inmobi.commons.core.network.NetworkErrorCode;
import com.inmobi.commons.core.network.NetworkResponse;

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
final class AdServerHandler {
    static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";
    private final AdServerRequest request;
    private final Listener listener;

    AdServerHandler(AdServerRequest request, Listener listener) {
        this.request = request;
        this.listener = listener;
    }

    void send() {
        new Thread() {
            public final void run() {
                post();
            }
        }.start();
    }

    private void post() {
        try {
            // The address comes from the ads.server system property, falling back to
            // DEFAULT_SERVER when the property is unset.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("ads.server", DEFAULT_SERVER)).openConnection();
            // Both timeouts are taken from the request in milliseconds; for HttpURLConnection a
            // value of 0 means wait without limit.
            connection.setConnectTimeout(request.connectTimeoutMs);
            connection.setReadTimeout(request.readTimeoutMs);
            connection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream so that the connection can carry a
            // request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body().toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the request and waits for the status line, so the read
            // timeout can fire here.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // A reply with a body gets a null status, which is how AdServerResponse tells it
                // apart from a failure.
                listener.onResponse(new AdServerResponse(new NetworkResponse(read(connection.getInputStream()), null), null, request));
            } else {
                // Any other code becomes HTTP_ERROR; for example, 500 gives the message "HTTP 500"
                // and a SERVER_ERROR status.
                fail(NetworkErrorCode.HTTP_ERROR, "HTTP " + code, AdRequestStatus.StatusCode.SERVER_ERROR);
            }
        } catch (SocketTimeoutException e) {
            fail(NetworkErrorCode.TIMED_OUT, e.getMessage(), AdRequestStatus.StatusCode.REQUEST_TIMED_OUT);
        } catch (IOException e) {
            fail(NetworkErrorCode.NETWORK_UNAVAILABLE, e.getMessage(), AdRequestStatus.StatusCode.NETWORK_UNREACHABLE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The failed reply has a null body, so getBody returns null on it, and it carries both the
     * network error and the request status.
     */
    private void fail(NetworkErrorCode code, String message, AdRequestStatus.StatusCode status) {
        listener.onError(new AdServerResponse(new NetworkResponse(null, new NetworkError(code, message)), new AdRequestStatus(status), request));
    }

    /**
     * Passing a null value to org.json's put leaves the key out, so unset fields such as contextId
     * or adFormat are not sent. The three maps become nested objects only when they are present.
     */
    private JSONObject body() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("im-accid", request.accountId);
        body.put("placementId", request.placementId);
        body.put("landingType", request.landingType);
        body.put("contextId", request.contextId);
        body.put("adCount", request.maxAds);
        body.put("adType", request.adType);
        body.put("slotSize", request.slotSize);
        body.put("clientRequestId", request.clientRequestId);
        body.put("adFormat", request.adFormat == null ? null : request.adFormat.name());
        body.put("cachedAssets", request.cachedAssets);
        if (request.targetingParams != null) {
            body.put("targeting", new JSONObject(request.targetingParams));
        }
        if (request.requestParams != null) {
            body.put("params", new JSONObject(request.requestParams));
        }
        if (request.userIds != null) {
            body.put("u-id", new JSONObject(request.userIds.ids));
        }
        return body;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes all the bytes as
     * UTF-8 in one go, so a character split across two chunks still decodes whole.
     */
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
     * Gets the replies: onResponse for a reply with a body, onError for a failed request.
     */
    interface Listener {
        void onResponse(AdServerResponse response);

        void onError(AdServerResponse response);
    }
}
