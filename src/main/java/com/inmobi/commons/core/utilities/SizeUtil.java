package com.inmobi.commons.core.utilities;

/**
 * Size helper for tracked events.
 */
public final class SizeUtil {
    private SizeUtil() {
    }

    /**
     * @return the size in kilobytes, as the events report it
     */
    public static float toKilobytes(long bytes) {
        return bytes / 1024.0f;
    }
}
