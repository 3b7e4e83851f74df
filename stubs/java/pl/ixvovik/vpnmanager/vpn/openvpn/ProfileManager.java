// Stand-in for the OpenVPN engine module's profile store: keeps the added profiles in memory
// so that LaunchOpenVpn can find them by UUID.
package pl.ixvovik.vpnmanager.vpn.openvpn;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {

    private static ProfileManager sInstance;

    private final Map<String, OpenVpnProfile> mProfiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    public void addProfile(OpenVpnProfile profile) {
        mProfiles.put(profile.getUUID().toString(), profile);
    }

    public OpenVpnProfile get(String uuid) {
        return mProfiles.get(uuid);
    }

    public void saveProfile(Context context, OpenVpnProfile profile) {
        // the engine writes the profile to disk; the in-memory store already holds it
    }

    public void saveProfileList(Context context) {
        // the engine writes the profile list to disk; the in-memory store already holds it
    }
}
