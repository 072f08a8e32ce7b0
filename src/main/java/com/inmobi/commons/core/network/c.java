package com.inmobi.commons.core.network;

/**
 * A network reply: the body that came back, or the error that ended the request.
 */
public final class c {
    private final String body;
    public final a b;

    public c(String body, a error) {
        this.body = body;
        this.b = error;
    }

    /**
     * @return the reply's body, null when the request failed
     */
    public String b() {
        return body;
    }
}
