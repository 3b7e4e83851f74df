// Stand-in for the OpenVPN engine module's launch activity: instead of starting the VPN service
// (native code and a tun device are not rebuilt), it finds the profile by the shortcutProfileUUID
// extra and, where ProfileManager has it, sets the state to CONNECTED. It finishes at once.
package pl.ixvovik.vpnmanager.vpn.openvpn;

import android.app.Activity;
import android.os.Bundle;

public class LaunchOpenVpn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra("shortcutProfileUUID");
        if (uuid != null && ProfileManager.getInstance(this).get(uuid) != null) {
            VpnStatus.updateStateString("CONNECTED", VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        }
        finish();
    }
}
