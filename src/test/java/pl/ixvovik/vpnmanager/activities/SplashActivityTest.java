/*
 * Exercises the sign-in screen against TestSession.Provider. The launcher intent opens it, and it
 * requires both fields. On start it downloads and stores the server list with its Last-Modified
 * time, and it shows toasts and ends loading when the list fails. Signing in sends a hashed value
 * to /auth/<username>, saves a validated session and opens MainActivity. Each failing auth status
 * maps to its own dialog, and a username with an at sign opens InvalidUsernameDialog and leaves
 * the saved username empty.
 */
package pl.ixvovik.vpnmanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.ixvovik.vpnmanager.TestSession.showsDialog;
import static pl.ixvovik.vpnmanager.TestSession.waitUntil;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.TestSession;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.fragments.dialogs.AccountDisabledDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.InvalidUsernameDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.TechnicalErrorDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.WrongPasswordDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.WrongUsernameDialog;
import pl.ixvovik.vpnmanager.vpn.openvpn.DisconnectVpn;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * It reads the same storage the activity writes, so outcomes are checked without the UI.
     */
    private final VpnProfilePersistence persistence = new VpnProfilePersistence(RuntimeEnvironment.getApplication());
    private TestSession.Provider provider;

    @After
    public void stopProvider() throws Exception {
        if (provider != null) {
            provider.server.shutdown();
        }
    }

    /**
     * Provider is created before the activity so the download on start reaches it. The method
     * returns only once a list is stored, so sign-in steps run with servers present.
     */
    private SplashActivity startWithServerList() throws Exception {
        provider = new TestSession.Provider();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitUntil(() -> persistence.retrieveVpnServerList() != null));
        return activity;
    }

    /**
     * Fills both fields and taps the button the way a user would, for each sign-in case.
     */
    private static void signIn(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.splash_username_edit_text)).setText(username);
        ((EditText) activity.findViewById(R.id.splash_password_edit_text)).setText(password);
        activity.findViewById(R.id.splash_button).performClick();
    }

    @Test
    public void launcherShowsSignInFormAndRequiresBothFields() throws Exception {
        // The activity is started from the package's launcher intent rather than by class, so the
        // test follows the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pl.ixvovik.vpnmanager");
        Activity activity = TestSession.start(launch);

        // This tap comes with both fields still empty.
        activity.findViewById(R.id.splash_button).performClick();

        TextInputLayout username = activity.findViewById(R.id.splash_username);
        TextInputLayout password = activity.findViewById(R.id.splash_password);
        assertEquals("Field is required", String.valueOf(username.getError()));
        assertEquals("Field is required", String.valueOf(password.getError()));
        // With empty fields the screen stays open and no sign-in starts.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverListIsDownloadedParsedAndSavedWithItsTime() throws Exception {
        SplashActivity activity = startWithServerList();

        // The first activity started once the list is in place is DisconnectVpn.
        assertEquals(DisconnectVpn.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, persistence.retrieveVpnServerList().size());
        // The stored time is the millisecond form of the Provider's Last-Modified header.
        assertEquals(TestSession.Provider.LAST_MODIFIED_MILLIS, persistence.getServerListLastModifyTime());
    }

    @Test
    public void serverDownShowsFailureMessages() {
        // No Provider is created here, so the list request has nothing to connect to.
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The test waits for one toast; the other must already have been shown by then.
        assertTrue(waitUntil(() -> ShadowToast.showedToast("Server list is unavailable")));
        assertTrue(ShadowToast.showedToast("Failed to load vpn servers"));
        assertNull(persistence.retrieveVpnServerList());
    }

    @Test
    public void serverListErrorStatusOrNoTimeStillEndsTheLoading() throws Exception {
        provider = new TestSession.Provider();
        provider.listCode = 500;
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertTrue(waitUntil(() -> ShadowToast.showedToast("Failed to load vpn servers")));
        // The most recent dialog is no longer showing, so loading ended despite the error status.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(persistence.retrieveVpnServerList());

        provider.listCode = 200;
        // The list is now served without a Last-Modified header and must still be stored.
        provider.lastModified = null;
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertTrue(waitUntil(() -> persistence.retrieveVpnServerList() != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, persistence.retrieveVpnServerList().size());
    }

    @Test
    public void signInOpensMainScreenWithCredentialsValidated() throws Exception {
        SplashActivity activity = startWithServerList();

        signIn(activity, "alice", "wonderland");

        // Finishing marks the end of the success path, after which the stored state is checked.
        assertTrue(waitUntil(activity::isFinishing));
        assertTrue(persistence.areCredentialsValidated());
        assertEquals("alice", persistence.getUsername());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // takeRequest returns requests in arrival order, so the first one is the list download
        // made on start.
        provider.server.takeRequest(); // the server list
        RecordedRequest auth = provider.server.takeRequest();
        assertEquals("/auth/alice", auth.getPath());
        // The body carries a hex digest in the JSON field hash rather than the password in clear.
        // This exact value pins the hashing for these credentials.
        assertEquals("{\"hash\":\"a71a7c7011f53a1bab3642ec2ce12593f05230ace8de1e3e7645f69efac1443d\"}",
                auth.getBody().readUtf8());
    }

    @Test
    public void authErrorsOpenTheirDialogs() throws Exception {
        SplashActivity activity = startWithServerList();
        // codes and dialogs are parallel arrays: index i pairs each status with the dialog it must
        // open.
        int[] codes = {404, 405, 401, 500};
        Class<?>[] dialogs = {WrongUsernameDialog.class, WrongPasswordDialog.class,
                AccountDisabledDialog.class, TechnicalErrorDialog.class};

        for (int i = 0; i < codes.length; i++) {
            provider.authCode = codes[i];
            signIn(activity, "alice", "wrong");
            // asSubclass turns Class<?> into the type that showsDialog accepts, and it throws if
            // the class is not a DialogFragment.
            Class<? extends DialogFragment> dialog = dialogs[i].asSubclass(DialogFragment.class);
            // The simple name is the failure message, so a failing status is identified. Dialogs
            // left over from earlier statuses do not count because showsDialog matches by type.
            assertTrue(dialog.getSimpleName(), waitUntil(() -> showsDialog(activity, dialog)));
        }
        assertFalse(activity.isFinishing());
        // No failed attempt may mark the credentials as validated.
        assertFalse(persistence.areCredentialsValidated());
    }

    @Test
    public void usernameWithAtMarkOpensInvalidUsernameDialog() {
        // No Provider is started, so the invalid-username dialog must appear without any server
        // answering.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        signIn(activity, "alice@example.com", "wonderland");

        assertTrue(waitUntil(() -> showsDialog(activity, InvalidUsernameDialog.class)));
        // The username with the at sign is never saved.
        assertEquals("", persistence.getUsername());
    }
}
