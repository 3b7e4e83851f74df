/*
 * Restarts the last used VPN profile when the device finishes booting or this app is updated, but
 * only if the persisted auto-launch setting is on. The flow is: check the broadcast action, fetch
 * the last used profile, register it with ProfileManager, write it and the profile list to
 * storage, and then start LaunchOpenVpn with the profile's UUID and name.
 */
package pl.ixvovik.vpnmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.vpn.openvpn.LaunchOpenVpn;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;
import pl.ixvovik.vpnmanager.vpn.openvpn.ProfileManager;

/**
 * Relaunches the last used VPN profile after boot or app update when auto launch is enabled.
 *
 */
public class OnBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        VpnProfilePersistence vpnProfilePersistence = new VpnProfilePersistence(context);

        // Any other action, or a null one, leaves this false, so nothing runs even with auto
        // launch on.
        boolean startVpn = (Intent.ACTION_BOOT_COMPLETED.equals(intentAction) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intentAction));
        boolean isAutoLaunch = vpnProfilePersistence.isAutoLaunchEnabled();

        if(isAutoLaunch) {
            if (startVpn) {
                OpenVpnProfile profile = vpnProfilePersistence.retrieveLastUsedVpnProfile();
                // When no last used profile comes back, nothing is saved or launched.
                if (profile != null) {
                    saveOpenVpnProfile(profile, context);
                    launchVpn(profile, context);
                }
            }
        }
    }

    private void launchVpn(OpenVpnProfile profile, Context context) {
        Intent launchVpn = new Intent("REBOOT_INTENT");
        launchVpn.setClass(context, LaunchOpenVpn.class);

        launchVpn.putExtra("shortcutProfileUUID", profile.getUUID().toString());
        launchVpn.putExtra("shortcutProfileName", profile.getName());

        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        launchVpn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchVpn);
    }

    private void saveOpenVpnProfile(OpenVpnProfile profile, Context context) {
        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.addProfile(profile);
        profileManager.saveProfile(context, profile);
        profileManager.saveProfileList(context);
    }
}
