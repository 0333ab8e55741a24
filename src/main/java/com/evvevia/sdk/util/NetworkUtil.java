/*
 * Reports whether the device has a usable connection, checking Wi-Fi first and then the active
 * network from ConnectivityManager.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network - 网络监听
 */
public class NetworkUtil {

    /**
     * @param context
     * @return boolean
     * @Description 是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // If Wi-Fi is connected, the ConnectivityManager query is skipped.
        return isWifiConnected(context) || isActiveNetworkAvailable(context);
    }

    /**
     * @param context
     * @return boolean
     * @Description 是否有WiFi连接
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Wi-Fi counts only when it is enabled and has a nonzero IP address; address 0 means no
        // address has been assigned.
        return wifiManager.isWifiEnabled() && (info != null ? info.getIpAddress() != 0 : false);
    }

    /**
     * @param context
     * @return boolean
     * @Description 是否有网络连接(GPRS、WIFI、wap)
     */
    public static boolean isActiveNetworkAvailable(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service or no active network, the result is false rather
        // than an exception.
        if (connectMgr == null) {
            return false;
        }
        if (connectMgr.getActiveNetworkInfo() == null) {
            return false;
        }
        return connectMgr.getActiveNetworkInfo().isAvailable();
    }
}
