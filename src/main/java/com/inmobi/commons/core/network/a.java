package com.inmobi.commons.core.network;

/**
 * A network error: its code and a message.
 */
public final class a {
    public final b a;
    public final String b;

    public a(b code, String message) {
        this.a = code;
        this.b = message;
    }
}
