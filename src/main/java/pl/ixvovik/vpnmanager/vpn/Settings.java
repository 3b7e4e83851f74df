/*
 * Plain mutable holder for VPN settings with no validation: the strings and the protocol start as
 * null and the three switches as false until set.
 */
package pl.ixvovik.vpnmanager.vpn;

import pl.ixvovik.vpnmanager.models.VPNProtocol;

/**
 * VPN settings saved by the user: credentials, switches and the chosen protocol.
 */
public class Settings {

    private String username;
    /**
     * Stored exactly as given; nothing here hashes it, unlike the digest AuthService sends.
     */
    private String password;
    private boolean isAutoLaunch;
    private boolean isInternetKillSwitch;
    /**
     * Its setter is setAutoReconnect, without the Is prefix of setIsAutoLaunch and
     * setIsInternetKillSwitch.
     */
    private boolean isAutoReconnect;
    /**
     * Null until setProtocol is called; no default protocol is chosen here.
     */
    private VPNProtocol protocol;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAutoLaunch() {
        return isAutoLaunch;
    }

    public void setIsAutoLaunch(boolean isAutoLaunch) {
        this.isAutoLaunch = isAutoLaunch;
    }

    public boolean isInternetKillSwitch() {
        return isInternetKillSwitch;
    }

    public void setIsInternetKillSwitch(boolean isInternetKillSwitch) {
        this.isInternetKillSwitch = isInternetKillSwitch;
    }

    public boolean isAutoReconnect() {
        return isAutoReconnect;
    }

    public void setAutoReconnect(boolean isAutoReconnect) {
        this.isAutoReconnect = isAutoReconnect;
    }

    public VPNProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(VPNProtocol protocol) {
        this.protocol = protocol;
    }
}
