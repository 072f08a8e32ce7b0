package com.inmobi.commons.core.network;

/**
 * A network error: its code and a message.
 */
public final class NetworkError {
    public final NetworkErrorCode code;
    public final String message;

    public NetworkError(NetworkErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }
}
