package com.inmobi.commons.core.network;

/**
 * A network reply: the body that came back, or the error that ended the request.
 */
public final class NetworkResponse {
    private final String body;
    public final NetworkError error;

    public NetworkResponse(String body, NetworkError error) {
        this.body = body;
        this.error = error;
    }

    /**
     * @return the reply's body, null when the request failed
     */
    public String getBody() {
        return body;
    }
}
