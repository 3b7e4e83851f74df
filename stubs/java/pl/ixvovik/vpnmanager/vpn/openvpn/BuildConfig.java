// Stand-in for the OpenVPN engine module's BuildConfig, as in its release build.
package pl.ixvovik.vpnmanager.vpn.openvpn;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
