// Stand-in for the OpenVPN engine module's disconnect activity: sets the state back to
// NOPROCESS and finishes at once.
package pl.ixvovik.vpnmanager.vpn.openvpn;

import android.app.Activity;
import android.os.Bundle;

public class DisconnectVpn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnStatus.updateStateString("NOPROCESS", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        finish();
    }
}
