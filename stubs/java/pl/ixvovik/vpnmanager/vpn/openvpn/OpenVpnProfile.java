// Stand-in for the OpenVPN engine module's profile (the engine, with its native code and
// tun device, is not rebuilt here): the fields and methods that the app reads and writes.
package pl.ixvovik.vpnmanager.vpn.openvpn;

import java.util.UUID;

public class OpenVpnProfile {

    public String mName;
    public String mCaFilename;
    public String mCustomConfigOptions;
    public String mServerName;
    public String mServerPort;
    public String mConnectRetry;
    public String mConnectRetryMax;
    public String mDNS1;
    public String mDNS2;
    public String mVerb;
    public String mUsername;
    public String mPassword;
    public int mAuthenticationType;
    public int mMssFix;
    public int mX509AuthType;
    public boolean mUsePull;
    public boolean mAllowLocalLAN;
    public boolean mAllowedAppsVpnAreDisallowed;
    public boolean mCheckRemoteCN;
    public boolean mExpectTLSCert;
    public boolean mNobind;
    public boolean mOverrideDNS;
    public boolean mPersistTun;
    public boolean mPushPeerInfo;
    public boolean mRemoteRandom;
    public boolean mRoutenopull;
    public boolean mUseCustomConfig;
    public boolean mUseDefaultRoute;
    public boolean mUseDefaultRoutev6;
    public boolean mUseFloat;
    public boolean mUseLzo;
    public boolean mUseRandomHostname;
    public boolean mUseTLSAuth;
    public boolean mUseUdp;
    public boolean mUserEditable;
    public boolean profileDeleted;

    private final UUID mUuid = UUID.randomUUID();

    public OpenVpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public void setServerPort(String serverPort) {
        mServerPort = serverPort;
    }

    public void setUseUdp(boolean useUdp) {
        mUseUdp = useUdp;
    }

    public void setCredentials(String username, String password) {
        mUsername = username;
        mPassword = password;
    }
}
