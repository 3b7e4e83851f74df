/*
 * Reacts to a broadcast by turning networking off through MobileConnection.setNetworkEnabled when
 * its local shutdown flag is set; the flag starts false in onReceive.
 */
package pl.ixvovik.vpnmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.ixvovik.vpnmanager.utils.MobileConnection;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isShutdownNeeded = false;

        if (isShutdownNeeded) {
            MobileConnection.setNetworkEnabled(false, context);
        }
    }
}
