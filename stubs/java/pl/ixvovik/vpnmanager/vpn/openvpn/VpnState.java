// Stand-in for the OpenVPN engine module's VpnState: remembers whether the user stopped the VPN.
package pl.ixvovik.vpnmanager.vpn.openvpn;

public class VpnState {

    private static final VpnState sInstance = new VpnState();

    private boolean mWasStopServiceButtonPressed;

    public static VpnState getInstance() {
        return sInstance;
    }

    public void setWasStopServiceButtonPressed(boolean pressed) {
        mWasStopServiceButtonPressed = pressed;
    }
}
