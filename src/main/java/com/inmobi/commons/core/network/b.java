package com.inmobi.commons.core.network;

/**
 * Why a network request failed.
 */
public enum b {
    NETWORK_UNAVAILABLE(1),
    TIMED_OUT(2),
    HTTP_ERROR(3);

    private final int code;

    b(int code) {
        this.code = code;
    }

    /**
     * @return the error code
     */
    public int a() {
        return code;
    }
}
