/*
 * Answers coarse network questions and toggles Wi-Fi through system services taken from the
 * application context. isNetworkAvailable is true when the active network is cellular or when
 * Wi-Fi is switched on, whether or not Wi-Fi is actually connected. setNetworkEnabled only
 * switches Wi-Fi.
 */
package pl.ixvovik.vpnmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class MobileConnection {

    private static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    private static boolean isMobileNetworkActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or an active Wi-Fi or other non-mobile type, this yields false.
        return (activeNetworkInfo != null) && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isMobileNetworkActive(context) || isWifiEnabled(context);
    }

    public static void setNetworkEnabled(boolean enabled, Context context) {
        setWifiEnabled(enabled, context);
    }

    public static void setWifiEnabled(boolean enabled, Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }
}
