package com.inmobi.commons.core.network;

/**
 * Why a network request failed.
 */
public enum NetworkErrorCode {
    NETWORK_UNAVAILABLE(1),
    TIMED_OUT(2),
    HTTP_ERROR(3);

    private final int code;

    NetworkErrorCode(int code) {
        this.code = code;
    }

    /**
     * @return the error code
     */
    public int getValue() {
        return code;
    }
}
