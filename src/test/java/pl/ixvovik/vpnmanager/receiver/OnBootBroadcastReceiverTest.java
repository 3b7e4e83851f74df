/*
 * Checks that a boot-completed broadcast relaunches the last used OpenVPN profile through
 * LaunchOpenVpn only when auto-launch is enabled, with the reboot action, the new-task flag and
 * the profile's UUID.
 */
package pl.ixvovik.vpnmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.ixvovik.vpnmanager.TestSession;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.utils.VpnProfileUtil;
import pl.ixvovik.vpnmanager.vpn.openvpn.LaunchOpenVpn;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;
import pl.ixvovik.vpnmanager.vpn.openvpn.ProfileManager;

@RunWith(RobolectricTestRunner.class)
public class OnBootBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the queued broadcast to its receiver before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the activity the application was asked to start and removes it from the queue,
        // or null if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootRelaunchesTheLastProfileOnlyWithAutoLaunch() {
        VpnProfilePersistence persistence = TestSession.save(app);
        // The profile is built from stub server 2, the Frankfurt server, with the current
        // settings. Credentials are added so the saved profile is complete.
        OpenVpnProfile profile = VpnProfileUtil.createOpenVpnProfile(TestSession.servers().get(2),
                persistence.getVpnSettings());
        profile.setCredentials("alice", "wonderland");
        persistence.saveLastUsedVpnProfile(profile);

        // Auto-launch is off by default, so the boot starts nothing.
        assertNull(boot());

        persistence.setAutoLaunchEnabled(true);
        Intent launch = boot();
        assertEquals(LaunchOpenVpn.class.getName(), launch.getComponent().getClassName());
        assertEquals("REBOOT_INTENT", launch.getAction());
        // Starting an activity from a non-activity context such as a receiver requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("de-fr1.server-location.example", ProfileManager.getInstance(app)
                .get(launch.getStringExtra("shortcutProfileUUID")).mServerName);
    }
}
