/*
 * Static helpers for the session: one tells whether an active network is connected, the other
 * wipes the stored session preferences.
 */
package com.torbedex.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Ends the session: clears the "My" preferences that hold user_id and AuthToken.
     */
    public static void clearSession(Context context) {
        // commit writes synchronously, so the session is gone when the call returns.
        context.getSharedPreferences("My", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
