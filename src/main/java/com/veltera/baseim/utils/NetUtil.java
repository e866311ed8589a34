/*
 * Returns true only when ConnectivityManager has an active network and that network is connected;
 * no active network yields false.
 */
package com.veltera.baseim.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /** True when a network is connected. */
    public static boolean getNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
