package com.inmobi.commons.a;

import android.content.Context;

/**
 * The SDK's start: the application context and the account id it was started with.
 */
public final class SdkInfo {
    private static Context context;
    private static String accountId;

    private SdkInfo() {
    }

    /**
     * Starts the SDK for an account.
     */
    public static void init(Context appContext, String id) {
        context = appContext.getApplicationContext();
        accountId = id;
    }

    /**
     * @return the application context the SDK was started with
     */
    public static Context getContext() {
        return context;
    }

    /**
     * @return the account id the SDK was started with
     */
    public static String getAccountId() {
        return accountId;
    }
}
