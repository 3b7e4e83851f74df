/*
 * Keeps the app's persistent VPN state in one private SharedPreferences file: the last used
 * OpenVPN profile, the user's settings toggles, the chosen protocol and port, the credentials and
 * their validation flag, the cached server list with its timestamp, and the last connection
 * attempt result. Every writer opens an editor, puts its values and calls apply(), so the
 * in-memory store changes at once and the disk write happens in the background. Readers fall back
 * to fixed defaults when a key was never written. USERNAME and PASSWORD are shared by the profile,
 * settings and credential methods, so a write through one is seen by the others.
 */
package pl.ixvovik.vpnmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import pl.ixvovik.vpnmanager.config.Config;
import pl.ixvovik.vpnmanager.models.SharedPreferencesKeys;
import pl.ixvovik.vpnmanager.models.VPNProtocol;
import pl.ixvovik.vpnmanager.vpn.Settings;
import pl.ixvovik.vpnmanager.vpn.VpnServer;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;

public class VpnProfilePersistence {

    /**
     * Single preferences file holding every key this class reads and writes; opened once in the
     * constructor and used by all methods.
     */
    private SharedPreferences mSharedPreferences;

    public VpnProfilePersistence(Context context) {
        // MODE_PRIVATE limits the file to this app's user ID; any Context of the app returns the
        // same shared instance for this name.
        mSharedPreferences = context.getSharedPreferences("pl.ixvovik.vpnmanager.lastVpnProfile",
                                                          Context.MODE_PRIVATE);
    }

    /**
     * Writes every profile field under its own key in a single editor, so one apply() commits the
     * whole profile together. Each key keeps the same value type here and in
     * retrieveLastUsedVpnProfile, because SharedPreferences throws ClassCastException when a key
     * is read with a different type than it was stored with.
     */
    public void saveLastUsedVpnProfile(OpenVpnProfile openVpnProfile) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SharedPreferencesKeys.NAME.toString(), openVpnProfile.mName);
        editor.putString(SharedPreferencesKeys.CA_FILE_NAME.toString(), openVpnProfile.mCaFilename);
        editor.putString(SharedPreferencesKeys.CUSTOM_CONFIG_OPTIONS.toString(), openVpnProfile.mCustomConfigOptions);
        editor.putString(SharedPreferencesKeys.SERVER_NAME.toString(), openVpnProfile.mServerName);
        editor.putString(SharedPreferencesKeys.CONNECT_RETRY.toString(), openVpnProfile.mConnectRetry);
        editor.putString(SharedPreferencesKeys.CONNECT_RETRY_MAX.toString(), openVpnProfile.mConnectRetryMax);
        editor.putString(SharedPreferencesKeys.DNS1.toString(), openVpnProfile.mDNS1);
        editor.putString(SharedPreferencesKeys.DNS2.toString(), openVpnProfile.mDNS2);
        editor.putString(SharedPreferencesKeys.VERB.toString(), openVpnProfile.mVerb);
        editor.putInt(SharedPreferencesKeys.AUTHENTICATION_TYPE.toString(), openVpnProfile.mAuthenticationType);
        editor.putBoolean(SharedPreferencesKeys.USE_PULL.toString(), openVpnProfile.mUsePull);
        editor.putBoolean(SharedPreferencesKeys.ALLOW_LOCAL_LAN.toString(), openVpnProfile.mAllowLocalLAN);
        editor.putBoolean(SharedPreferencesKeys.ALLOWED_APPS_VPN_ARE_DISALLOWED.toString(), openVpnProfile.mAllowedAppsVpnAreDisallowed);
        editor.putBoolean(SharedPreferencesKeys.CHECK_REMOTE_CN.toString(), openVpnProfile.mCheckRemoteCN);
        editor.putBoolean(SharedPreferencesKeys.EXPECT_TLC_CERT.toString(), openVpnProfile.mExpectTLSCert);
        editor.putInt(SharedPreferencesKeys.MSS_FIX.toString(), openVpnProfile.mMssFix);
        editor.putBoolean(SharedPreferencesKeys.NO_BIND.toString(), openVpnProfile.mNobind);
        editor.putBoolean(SharedPreferencesKeys.OVERRIDE_DNS.toString(), openVpnProfile.mOverrideDNS);
        editor.putBoolean(SharedPreferencesKeys.PERSIST_TUN.toString(), openVpnProfile.mPersistTun);
        editor.putBoolean(SharedPreferencesKeys.PUSH_PEER_INFO.toString(), openVpnProfile.mPushPeerInfo);
        editor.putBoolean(SharedPreferencesKeys.REMOTE_RANDOM.toString(), openVpnProfile.mRemoteRandom);
        editor.putBoolean(SharedPreferencesKeys.ROUTE_NO_PULL.toString(), openVpnProfile.mRoutenopull);
        editor.putBoolean(SharedPreferencesKeys.USE_CUSTOM_CONFIG.toString(), openVpnProfile.mUseCustomConfig);
        editor.putBoolean(SharedPreferencesKeys.USE_DEFAULT_ROUTE.toString(), openVpnProfile.mUseDefaultRoute);
        editor.putBoolean(SharedPreferencesKeys.USE_DEFAULT_ROUTE_6.toString(), openVpnProfile.mUseDefaultRoutev6);
        editor.putBoolean(SharedPreferencesKeys.USE_FLOAT.toString(), openVpnProfile.mUseFloat);
        editor.putBoolean(SharedPreferencesKeys.USE_LZO.toString(), openVpnProfile.mUseLzo);
        editor.putBoolean(SharedPreferencesKeys.USE_RANDOM_HOSTNAME.toString(), openVpnProfile.mUseRandomHostname);
        editor.putBoolean(SharedPreferencesKeys.USE_TLS_AUTH.toString(), openVpnProfile.mUseTLSAuth);
        editor.putBoolean(SharedPreferencesKeys.USE_UDP.toString(), openVpnProfile.mUseUdp);
        editor.putBoolean(SharedPreferencesKeys.USER_EDITABLE.toString(), openVpnProfile.mUserEditable);
        editor.putInt(SharedPreferencesKeys.X509_AUTH_TYPE.toString(), openVpnProfile.mX509AuthType);
        editor.putBoolean(SharedPreferencesKeys.PROFILE_DELETED.toString(), openVpnProfile.profileDeleted);
        // These two keys are the same ones saveUsername, savePassword, getVpnSettings and
        // removeCredentials use, so saving a profile also replaces the stored credentials.
        editor.putString(SharedPreferencesKeys.USERNAME.toString(), openVpnProfile.mUsername);
        editor.putString(SharedPreferencesKeys.PASSWORD.toString(), openVpnProfile.mPassword);
        // The profile port goes under PORT, which is a separate key from the SETTINGS_PORT written
        // by saveProtocol.
        editor.putString(SharedPreferencesKeys.PORT.toString(), openVpnProfile.mServerPort);
        editor.apply();

    }

    /**
     * Records whether the last connection attempt succeeded; getConnectionAttemptResult reports
     * false until this has been called.
     */
    public void setConnectionAttemptResult(boolean status){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SharedPreferencesKeys.CONNECTION_ATTEMPT_RESULT.toString(), status);
        editor.apply();
    }

    public boolean getConnectionAttemptResult(){
        return mSharedPreferences.getBoolean(SharedPreferencesKeys.CONNECTION_ATTEMPT_RESULT.toString(), false);
    }

    /**
     * Rebuilds a profile from the keys written by saveLastUsedVpnProfile; every field has a
     * fallback, so with an empty file this still returns a profile named "" and never returns
     * null. The fallbacks are not all false: for example, pull, local LAN, persist tun, LZO, UDP
     * and custom config default to true, and the X509 auth type defaults to 3.
     */
    public OpenVpnProfile retrieveLastUsedVpnProfile() {
        OpenVpnProfile openVpnProfile = new OpenVpnProfile(mSharedPreferences.getString(SharedPreferencesKeys.NAME.toString(), ""));
        openVpnProfile.mCaFilename = mSharedPreferences.getString(SharedPreferencesKeys.CA_FILE_NAME.toString(), "");
        openVpnProfile.mCustomConfigOptions = mSharedPreferences.getString(SharedPreferencesKeys.CUSTOM_CONFIG_OPTIONS.toString(), "");
        // Server name and port are applied through setters, while saveLastUsedVpnProfile reads the
        // mServerName and mServerPort fields directly.
        openVpnProfile.setServerName(mSharedPreferences.getString(SharedPreferencesKeys.SERVER_NAME.toString(), ""));
        openVpnProfile.mConnectRetry = mSharedPreferences.getString(SharedPreferencesKeys.CONNECT_RETRY.toString(), "");
        openVpnProfile.mConnectRetryMax = mSharedPreferences.getString(SharedPreferencesKeys.CONNECT_RETRY_MAX.toString(), "");
        openVpnProfile.mDNS1 = mSharedPreferences.getString(SharedPreferencesKeys.DNS1.toString(), "");
        openVpnProfile.mDNS2 = mSharedPreferences.getString(SharedPreferencesKeys.DNS2.toString(), "");
        openVpnProfile.mVerb = mSharedPreferences.getString(SharedPreferencesKeys.VERB.toString(), "");
        openVpnProfile.mAuthenticationType = mSharedPreferences.getInt(SharedPreferencesKeys.AUTHENTICATION_TYPE.toString(), 0);
        openVpnProfile.mUsePull = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_PULL.toString(), true);
        openVpnProfile.mAllowLocalLAN = mSharedPreferences.getBoolean(SharedPreferencesKeys.ALLOW_LOCAL_LAN.toString(), true);
        openVpnProfile.mAllowedAppsVpnAreDisallowed = mSharedPreferences.getBoolean(SharedPreferencesKeys.ALLOWED_APPS_VPN_ARE_DISALLOWED.toString(), true);
        openVpnProfile.mCheckRemoteCN = mSharedPreferences.getBoolean(SharedPreferencesKeys.CHECK_REMOTE_CN.toString(), false);
        openVpnProfile.mExpectTLSCert = mSharedPreferences.getBoolean(SharedPreferencesKeys.EXPECT_TLC_CERT.toString(), false);
        openVpnProfile.mMssFix = mSharedPreferences.getInt(SharedPreferencesKeys.MSS_FIX.toString(), 0);
        openVpnProfile.mNobind = mSharedPreferences.getBoolean(SharedPreferencesKeys.NO_BIND.toString(), false);
        openVpnProfile.mOverrideDNS = mSharedPreferences.getBoolean(SharedPreferencesKeys.OVERRIDE_DNS.toString(), false);
        openVpnProfile.mPersistTun = mSharedPreferences.getBoolean(SharedPreferencesKeys.PERSIST_TUN.toString(), true);
        openVpnProfile.mPushPeerInfo = mSharedPreferences.getBoolean(SharedPreferencesKeys.PUSH_PEER_INFO.toString(), false);
        openVpnProfile.mRemoteRandom = mSharedPreferences.getBoolean(SharedPreferencesKeys.REMOTE_RANDOM.toString(), false);
        openVpnProfile.mRoutenopull = mSharedPreferences.getBoolean(SharedPreferencesKeys.ROUTE_NO_PULL.toString(), false);
        openVpnProfile.mUseCustomConfig = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_CUSTOM_CONFIG.toString(), true);
        openVpnProfile.mUseDefaultRoute = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_DEFAULT_ROUTE.toString(), false);
        openVpnProfile.mUseDefaultRoutev6 = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_DEFAULT_ROUTE_6.toString(), false);
        openVpnProfile.mUseFloat = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_FLOAT.toString(), false);
        openVpnProfile.mUseLzo = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_LZO.toString(), true);
        openVpnProfile.mUseRandomHostname = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_RANDOM_HOSTNAME.toString(), false);
        openVpnProfile.mUseTLSAuth = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_TLS_AUTH.toString(), false);
        openVpnProfile.mUseUdp = mSharedPreferences.getBoolean(SharedPreferencesKeys.USE_UDP.toString(), true);
        openVpnProfile.mUserEditable = mSharedPreferences.getBoolean(SharedPreferencesKeys.USER_EDITABLE.toString(), true);
        openVpnProfile.mX509AuthType = mSharedPreferences.getInt(SharedPreferencesKeys.X509_AUTH_TYPE.toString(), 3);
        openVpnProfile.profileDeleted = mSharedPreferences.getBoolean(SharedPreferencesKeys.PROFILE_DELETED.toString(), false);
        openVpnProfile.mUsername = mSharedPreferences.getString(SharedPreferencesKeys.USERNAME.toString(), "");
        openVpnProfile.mPassword = mSharedPreferences.getString(SharedPreferencesKeys.PASSWORD.toString(), "");
        // With no saved port, the profile gets Config.DEFAULT_PORT instead of an empty string.
        openVpnProfile.setServerPort(mSharedPreferences.getString(SharedPreferencesKeys.PORT.toString(), Config.DEFAULT_PORT));
        return openVpnProfile;
    }

    public boolean isAutoLaunchEnabled(){
        return mSharedPreferences.getBoolean(SharedPreferencesKeys.SETTINGS_AUTO_LAUNCH.toString(), false);
    }

    public void setAutoLaunchEnabled(boolean status){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SharedPreferencesKeys.SETTINGS_AUTO_LAUNCH.toString(), status);
        editor.apply();
    }

    public boolean isInternetKillSwitchEnabled(){
        return mSharedPreferences.getBoolean(SharedPreferencesKeys.SETTINGS_INTERNET_KILL_SWITCH.toString(), false);
    }

    public void setInternetKillSwitchEnabled(boolean status){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SharedPreferencesKeys.SETTINGS_INTERNET_KILL_SWITCH.toString(), status);
        editor.apply();
    }

    public boolean isAutoReconnectEnabled(){
        return mSharedPreferences.getBoolean(SharedPreferencesKeys.SETTINGS_AUTO_RECONNECT.toString(), false);
    }

    public void setAutoReconnectEnabled(boolean status){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SharedPreferencesKeys.SETTINGS_AUTO_RECONNECT.toString(), status);
        editor.apply();
    }

    /**
     * Serializes the whole list to JSON with Gson and stores it together with its last-modified
     * time in one apply(), so the list and the timestamp are committed together.
     */
    public void saveVpnServers(ArrayList<VpnServer> vpnServers, long lastModified){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(vpnServers);
        // The list uses the literal key "SERVER LIST" rather than a SharedPreferencesKeys entry;
        // retrieveVpnServerList must read the same literal.
        editor.putString("SERVER LIST", json);
        editor.putLong(SharedPreferencesKeys.SERVER_LIST_LAST_MODIFIED_TIME.toString(), lastModified);
        editor.apply();
    }

    /**
     * Deserializes the JSON written by saveVpnServers. When nothing has been saved the fallback is
     * "", and Gson returns null for empty input, so callers get null rather than an empty list.
     */
    public ArrayList<VpnServer> retrieveVpnServerList(){
        Gson gson = new Gson();
        String json = mSharedPreferences.getString("SERVER LIST", "");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // VpnServer objects instead of generic maps.
        Type type = new TypeToken<ArrayList<VpnServer>>() {}.getType();

        return gson.fromJson(json, type);
    }

    /**
     * Returns 0 when saveVpnServers has never run, so any real stored timestamp is larger.
     */
    public long getServerListLastModifyTime(){
        return mSharedPreferences.getLong(SharedPreferencesKeys.SERVER_LIST_LAST_MODIFIED_TIME.toString(), 0l);
    }

    /**
     * Builds a Settings object from the credential keys, the three toggles and the protocol keys
     * written by saveProtocol. All toggles default to false, and the protocol defaults to
     * automatic selection.
     */
    public Settings getVpnSettings(){
        Settings settings = new Settings();

        settings.setUsername(mSharedPreferences.getString(SharedPreferencesKeys.USERNAME.toString(), ""));
        settings.setPassword(mSharedPreferences.getString(SharedPreferencesKeys.PASSWORD.toString(), ""));
        settings.setIsAutoLaunch(mSharedPreferences.getBoolean(SharedPreferencesKeys.SETTINGS_AUTO_LAUNCH.toString(), false));
        settings.setIsInternetKillSwitch(mSharedPreferences.getBoolean(SharedPreferencesKeys.SETTINGS_INTERNET_KILL_SWITCH.toString(), false));
        settings.setAutoReconnect(mSharedPreferences.getBoolean(SharedPreferencesKeys.SETTINGS_AUTO_RECONNECT.toString(), false));

        // Defaults to true, so before any saveProtocol call the result is "AUTO" with
        // Config.DEFAULT_PORT.
        boolean isAutoProtocol = mSharedPreferences.getBoolean(SharedPreferencesKeys.SETTINGS_AUTO_PROTOCOL.toString(), true);

        // The stored protocol type is only used when automatic protocol selection is off
        String protocolType = isAutoProtocol ? "AUTO" : mSharedPreferences.getString(SharedPreferencesKeys.SETTINGS_PROTOCOL.toString(), "UDP");
        // The port is read whether or not the protocol is automatic, so a port saved with "AUTO"
        // is still returned.
        String protocolPort = mSharedPreferences.getString(SharedPreferencesKeys.SETTINGS_PORT.toString(), Config.DEFAULT_PORT);

        settings.setProtocol(new VPNProtocol(protocolType, protocolPort));

        return  settings;
    }

    /**
     * Reads the same USERNAME key that saveLastUsedVpnProfile and saveUsername write; returns ""
     * when it is missing or after removeCredentials.
     */
    public String getUsername(){
        return mSharedPreferences.getString(SharedPreferencesKeys.USERNAME.toString(), "");
    }

    public String getPassword(){
        return mSharedPreferences.getString(SharedPreferencesKeys.PASSWORD.toString(), "");
    }

    public void saveUsername(String username){
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(SharedPreferencesKeys.USERNAME.toString(), username);
        editor.apply();
    }

    public void savePassword(String password){
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(SharedPreferencesKeys.PASSWORD.toString(), password);
        editor.apply();
    }

    /**
     * Splits the protocol across three keys. For example, a protocol of type "TCP" with port "443"
     * stores auto=false, protocol "TCP" and port "443", and getVpnSettings returns TCP/443. Type
     * "AUTO" stores auto=true and protocol "UDP", and getVpnSettings returns "AUTO" again because
     * it ignores the stored type while auto is true. getType() must not return null, since equals
     * is called on it.
     */
    public void saveProtocol(VPNProtocol protocol){
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putBoolean(SharedPreferencesKeys.SETTINGS_AUTO_PROTOCOL.toString(), protocol.getType().equals("AUTO"));
        // "AUTO" itself is never stored as the protocol type; "UDP" is kept in its place.
        editor.putString(SharedPreferencesKeys.SETTINGS_PROTOCOL.toString(),
                         protocol.getType().equals("AUTO") ? "UDP" : protocol.getType());
        editor.putString(SharedPreferencesKeys.SETTINGS_PORT.toString(), protocol.getPort());

        editor.apply();
    }

    /**
     * Clears both credentials and the validation flag in one apply(), so a later
     * areCredentialsValidated returns false instead of vouching for credentials that are gone. The
     * last used profile's other keys are not touched.
     */
    public void removeCredentials(){
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.remove(SharedPreferencesKeys.USERNAME.toString());
        editor.remove(SharedPreferencesKeys.PASSWORD.toString());
        editor.remove(SharedPreferencesKeys.CREDENTIALS_ARE_VALIDATED.toString());

        editor.apply();
    }

    /**
     * Returns false until saveCredentialsAreValidated(true) is called, and again after
     * removeCredentials.
     */
    public boolean areCredentialsValidated(){
        return mSharedPreferences.getBoolean(SharedPreferencesKeys.CREDENTIALS_ARE_VALIDATED.toString(), false);
    }

    /**
     * This flag is stored apart from the credentials, so saveUsername and savePassword leave it
     * unchanged, and callers must reset it themselves when the credentials change.
     */
    public void saveCredentialsAreValidated(boolean value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putBoolean(SharedPreferencesKeys.CREDENTIALS_ARE_VALIDATED.toString(), value);

        editor.apply();
    }
}
