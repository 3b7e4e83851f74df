/*
 * Reports an exception to Crashlytics and writes its localized message to logcat under "VPN
 * Manager".
 */
package pl.ixvovik.vpnmanager.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {

    static void error (Exception ex) {
        Crashlytics.logException(ex);
        Log.e("VPN Manager", ex.getLocalizedMessage());
    }
}
