package com.inmobi.commons.core.utilities.uid;

import java.util.Map;

/**
 * The user's ids that an ad request carries, by kind (for example an advertising id).
 */
public final class d {
    public final Map<String, String> a;

    public d(Map<String, String> ids) {
        this.a = ids;
    }
}
