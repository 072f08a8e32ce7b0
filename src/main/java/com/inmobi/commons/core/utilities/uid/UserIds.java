package com.inmobi.commons.core.utilities.uid;

import java.util.Map;

/**
 * The user's ids that an ad request carries, by kind (for example an advertising id).
 */
public final class UserIds {
    public final Map<String, String> ids;

    public UserIds(Map<String, String> ids) {
        this.ids = ids;
    }
}
