package com.inmobi.commons.a;

import android.content.Context;

/**
 * The SDK's start: the application context and the account id it was started with.
 */
public final class a {
    private static Context context;
    private static String accountId;

    private a() {
    }

    /**
     * Starts the SDK for an account.
     */
    public static void a(Context appContext, String id) {
        context = appContext.getApplicationContext();
        accountId = id;
    }

    /**
     * @return the application context the SDK was started with
     */
    public static Context b() {
        return context;
    }

    /**
     * @return the account id the SDK was started with
     */
    public static String d() {
        return accountId;
    }
}
