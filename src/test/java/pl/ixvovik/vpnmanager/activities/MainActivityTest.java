/*
 * Drives MainActivity under Robolectric over a stored session. A complete session shows two tabs.
 * An unvalidated session is sent back to sign-in with its username cleared. On start the activity
 * downloads the server list from TestSession.Provider and rechecks the account. A downloaded list
 * replaces the saved one only when its Last-Modified time is newer. A list error status keeps the
 * saved list, and a 401 on the recheck opens AccountDisabledDialog.
 */
package pl.ixvovik.vpnmanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.ixvovik.vpnmanager.TestSession.waitUntil;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.TestSession;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.fragments.dialogs.AccountDisabledDialog;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestSession.Provider provider;

    @After
    public void stopProvider() throws Exception {
        if (provider != null) {
            provider.server.shutdown();
        }
    }

    @Test
    public void completeSessionShowsStatusAndSettingsTabs() {
        TestSession.save(app);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Status", tabs.getTabAt(0).getText());
        assertEquals("Settings", tabs.getTabAt(1).getText());
    }

    @Test
    public void incompleteSessionGoesBackToSignIn() {
        // Clearing the validation flag after a full save leaves a session that has credentials but
        // is incomplete.
        TestSession.save(app).saveCredentialsAreValidated(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The empty username shows that the stored credentials were cleared on the way back to
        // sign-in.
        assertEquals("", new VpnProfilePersistence(app).getUsername());
    }

    @Test
    public void newerServerListReplacesTheSavedOneAndOlderDoesNot() throws Exception {
        provider = new TestSession.Provider();
        VpnProfilePersistence persistence = TestSession.save(app);
        // The sublist is copied into an ArrayList so the saved list has one server, which can be
        // told apart from the four the stub holds.
        ArrayList<VpnServer> oneServer = new ArrayList<>(TestSession.servers().subList(0, 1));
        // The downloaded file appears in both cases below, so its existence marks the download as
        // finished whether or not the saved list is replaced.
        File downloaded = new File(app.getFilesDir(), "vpn_servers.csv");

        // The saved time is 1 ms older than the server's Last-Modified, so the downloaded list
        // must replace the saved one.
        persistence.saveVpnServers(oneServer, TestSession.Provider.LAST_MODIFIED_MILLIS - 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(downloaded::exists));
        // All four stub servers are saved, so the download replaced the one-server list.
        assertEquals(4, persistence.retrieveVpnServerList().size());
        assertEquals(TestSession.Provider.LAST_MODIFIED_MILLIS, persistence.getServerListLastModifyTime());

        // Deleting the file makes the second wait see a new download and not the leftover from the
        // first.
        downloaded.delete();
        // This time the saved list is 1 ms newer than the server's, so it must be kept even though
        // the file is downloaded again.
        persistence.saveVpnServers(oneServer, TestSession.Provider.LAST_MODIFIED_MILLIS + 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitUntil(downloaded::exists));
        assertEquals(1, persistence.retrieveVpnServerList().size());
    }

    @Test
    public void serverListErrorStatusKeepsTheSavedList() throws Exception {
        provider = new TestSession.Provider();
        // Only the list answers 500; the auth recheck still gets 200.
        provider.listCode = 500;
        VpnProfilePersistence persistence = TestSession.save(app);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two requests reach the provider, the server list and the account recheck.
        assertTrue(waitUntil(() -> provider.server.getRequestCount() == 2));
        Thread.sleep(500); // the answer reaches the main looper
        // Idling runs whatever the answers posted, so the assertions see their effect.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        // The four servers stored by TestSession.save remain after the failed download.
        assertEquals(4, persistence.retrieveVpnServerList().size());
    }

    @Test
    public void disabledAccountOnRecheckOpensAccountDisabledDialog() throws Exception {
        provider = new TestSession.Provider();
        // Every auth request now gets 401, while the list download still succeeds.
        provider.authCode = 401;
        TestSession.save(app);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(waitUntil(() -> TestSession.showsDialog(activity, AccountDisabledDialog.class)));
    }
}
