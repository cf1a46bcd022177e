/*
 * Static helpers used around screen projection: they classify the current network, read the
 * connected WIFI name, and check whether an activity can still be used.
 */
package com.android.fanrui.charschool.video;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 投屏用的网络与界面工具
 */
public class MultiUtils {

    /**
     * 网络状态：0 无网络，1 WIFI，2 其他（手机网络/热点）
     */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than WIFI, such as mobile, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 当前连接的 WIFI 名称（去掉两边的引号）
     */
    public static String getConnectWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        // SSIDs are often reported in double quotes: "\"Home\"" becomes Home, while a value
        // without quotes is returned unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isActivityAlive(Activity activity) {
        // An activity that is finishing or already destroyed counts as not alive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
