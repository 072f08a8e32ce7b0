package com.inmobi.commons.core.utilities;

/**
 * Size helper for tracked events.
 */
public final class d {
    private d() {
    }

    /**
     * @return the size in kilobytes, as the events report it
     */
    public static float a(long bytes) {
        return bytes / 1024.0f;
    }
}
