/*
 * Wraps VpnService.prepare. It returns the consent Intent the user must confirm, or null when
 * consent is already in place. It also returns null when prepare throws, after reporting the
 * exception to Crashlytics and logcat.
 */
package pl.ixvovik.vpnmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class IntentUtil {

    public static Intent getVPNService(Context context) {
        Intent vpnIntent = null;

        try{
            vpnIntent = VpnService.prepare(context);
        } catch(Exception e){
            Crashlytics.logException(e);
            Log.e("VPN Manager", e.getLocalizedMessage());
        }

        return vpnIntent;
    }


}
