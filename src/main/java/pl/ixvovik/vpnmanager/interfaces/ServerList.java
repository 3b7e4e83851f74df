/*
 * Callback contract that receives a selected OpenVpnProfile and starts the VPN launch activity for
 * it.
 */
package pl.ixvovik.vpnmanager.interfaces;

import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;

public interface ServerList {
    void startLaunchVpnActivity(OpenVpnProfile selectedProfile);
}
