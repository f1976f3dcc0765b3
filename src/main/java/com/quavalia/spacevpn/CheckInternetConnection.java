/*
 * Reports whether the device has a connected active network, and returns false when the
 * ConnectivityManager is unavailable or no network is active.
 */
package com.quavalia.spacevpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    /**
     * Whether the active network is connected.
     */
    public static boolean netCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
