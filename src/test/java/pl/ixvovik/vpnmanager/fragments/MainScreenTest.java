/*
 * Drives the Status and Settings tabs of MainActivity over a saved session, with the VPN
 * disconnected first. The country, server and protocol spinners follow each other. Tapping the
 * status image builds and launches an OpenVPN profile for the chosen server and remembers it, and
 * a second tap disconnects. The tests also check that missing credentials lead to the Settings
 * tab, that the kill switch and auto-reconnect exclude each other and persist, and that logout is
 * refused while connected. Each UI step idles the main looper so posted work runs before the
 * assertions.
 */
package pl.ixvovik.vpnmanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.TestSession;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.activities.MainActivity;
import pl.ixvovik.vpnmanager.activities.SplashActivity;
import pl.ixvovik.vpnmanager.adapters.CountryAdapter;
import pl.ixvovik.vpnmanager.vpn.openvpn.DisconnectVpn;
import pl.ixvovik.vpnmanager.vpn.openvpn.LaunchOpenVpn;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;
import pl.ixvovik.vpnmanager.vpn.openvpn.ProfileManager;

/** The Status and Settings tabs of the main screen (ConnectionFragment, SettingsFragment). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * It is filled before each test from TestSession.save, so tests can change stored settings
     * before or after the screen starts.
     */
    private VpnProfilePersistence persistence;
    /**
     * Each startMain replaces it, so a second call checks what a fresh screen restores.
     */
    private MainActivity activity;

    @Before
    public void signedInAndDisconnected() {
        // DisconnectVpn runs first so every test starts with the VPN off.
        Robolectric.buildActivity(DisconnectVpn.class).setup();
        persistence = TestSession.save(app);
    }

    private void startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work posted during setup before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the DNS name from the view of the selected server row, as the user sees it; it fails
     * if nothing is selected.
     */
    private String selectedServerDns() {
        return ((TextView) ((Spinner) activity.findViewById(R.id.connection_server_spinner))
                .getSelectedView().findViewById(R.id.server_spinner_dns)).getText().toString();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Spinner selection callbacks arrive as posted messages, so idling lets the dependent
        // spinners and saved settings update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debouncing ends
    }

    /** Taps the status image and lets the engine start the activity that the app asked for. */
    private Intent tapStatusImage() throws Exception {
        click(R.id.connection_vpn_status_image);
        // getNextStartedActivity removes the intent it returns, so each tap sees only what it
        // started; it returns null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            // Robolectric does not run started activities by itself. Starting this one lets
            // LaunchOpenVpn or DisconnectVpn do its work, so the status text changes.
            TestSession.start(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    @Test
    public void countriesServersAndProtocolsFollowTheChoice() {
        startMain();
        Spinner countries = activity.findViewById(R.id.connection_country_spinner);
        Spinner servers = activity.findViewById(R.id.connection_server_spinner);
        Spinner protocols = activity.findViewById(R.id.settings_protocols);

        assertEquals(3, countries.getCount()); // Netherlands, Germany, Iceland
        assertEquals("nl-am2.server-location.example", selectedServerDns()); // the default server
        // The Netherlands, selected first, has two servers in the stub.
        assertEquals(2, servers.getCount());

        // Position 1 is Germany, which has a single server.
        select(R.id.connection_country_spinner, 1);
        assertEquals(1, servers.getCount());
        assertEquals("de-fr1.server-location.example", selectedServerDns());
        assertEquals("Frankfurt", text(R.id.server_spinner_title));
        assertEquals(3, protocols.getCount());
        assertEquals("Auto", protocols.getItemAtPosition(0));
        assertEquals("UDP 53", protocols.getItemAtPosition(1));

        // Choosing position 2 saves the protocol at once; its description is TCP 1194.
        select(R.id.settings_protocols, 2);
        assertEquals("TCP 1194", persistence.getVpnSettings().getProtocol().getDescription());

        CountryAdapter flags = (CountryAdapter) countries.getAdapter();
        assertNotNull(flag(flags, 0)); // Netherlands
        assertNull(flag(flags, 2)); // Iceland: FlagUtil has none
    }

    /**
     * Returns the flag drawable set on a row of the country adapter, or null when there is none.
     */
    private static Object flag(CountryAdapter adapter, int position) {
        return ((ImageView) adapter.getView(position, null, null).findViewById(R.id.spinner_country_flag)).getDrawable();
    }

    @Test
    public void tappingTheImageConnectsToTheChosenServerAndRemembersIt() throws Exception {
        startMain();
        select(R.id.connection_country_spinner, 1); // Germany
        select(R.id.settings_protocols, 2); // TCP 1194

        Intent launch = tapStatusImage();

        assertEquals(LaunchOpenVpn.class.getName(), launch.getComponent().getClassName());
        // The launch intent names the profile added to ProfileManager by its UUID in the
        // shortcutProfileUUID extra.
        OpenVpnProfile added = ProfileManager.getInstance(app).get(launch.getStringExtra("shortcutProfileUUID"));
        assertEquals("de-fr1.server-location.example", added.mServerName);
        OpenVpnProfile last = persistence.retrieveLastUsedVpnProfile();
        assertEquals("de-fr1.server-location.example", last.mServerName);
        assertEquals("1194", last.mServerPort);
        // Choosing TCP 1194 leaves the profile with UDP off.
        assertFalse(last.mUseUdp);
        assertEquals("alice", last.mUsername);
        assertEquals("wonderland", last.mPassword);
        // The stub gives the Frankfurt server no DNS servers, so the profile falls back to this
        // fixed public pair.
        assertEquals("8.8.8.8", last.mDNS1);
        assertEquals("8.8.4.4", last.mDNS2);
        assertEquals("Encrypted VPN is turned ON", text(R.id.connection_smart_dns_on_off_text));
        assertEquals("CONNECTED", text(R.id.connection_smart_dns_status_text));
        // Once connected, the image is switched to the turn-off button resource.
        assertEquals(R.drawable.button_turn_off, shadowOf(((ImageView) activity
                .findViewById(R.id.connection_vpn_status_image)).getDrawable()).getCreatedFromResId());

        startMain();
        // A fresh screen preselects the server of the last used profile.
        assertEquals("de-fr1.server-location.example", selectedServerDns());
    }

    @Test
    public void withoutSavedCredentialsTheSettingsTabAsksForThem() throws Exception {
        startMain();
        // The credentials are removed after the screen is built, so only the tap sees them
        // missing.
        persistence.removeCredentials();

        // No activity is started without credentials.
        assertNull(tapStatusImage());

        // Position 1 is the Settings tab.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        assertEquals("Save your credentials", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingWhileConnectedDisconnectsAndTheKillSwitchTurnsWifiOff() throws Exception {
        // The kill switch is enabled before the screen starts, so the later disconnect applies it.
        persistence.setInternetKillSwitchEnabled(true);
        startMain();
        tapStatusImage();
        // Auto-reconnect is set in storage rather than through the switch, which would clear the
        // kill switch. The disconnect must then turn it off.
        persistence.setAutoReconnectEnabled(true);

        Intent disconnect = tapStatusImage();

        assertEquals(DisconnectVpn.class.getName(), disconnect.getComponent().getClassName());
        assertEquals("Encrypted VPN is turned OFF", text(R.id.connection_smart_dns_on_off_text));
        assertEquals("DISCONNECTED", text(R.id.connection_smart_dns_status_text));
        // Wi-Fi is off, which shows the kill switch acted on disconnect.
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertFalse(persistence.isAutoReconnectEnabled());
    }

    @Test
    public void switchesAreExclusiveSavedAndRestored() {
        startMain();
        Switch autoLaunch = activity.findViewById(R.id.settings_autolaunch_switch);
        Switch killSwitch = activity.findViewById(R.id.settings_internet_kill_switch_switch);
        Switch autoReconnect = activity.findViewById(R.id.settings_autoreconnect_switch);

        autoLaunch.performClick();
        autoReconnect.performClick();
        // Enabling the kill switch last unchecks auto-reconnect and shows the Wi-Fi warning.
        killSwitch.performClick();
        assertFalse(autoReconnect.isChecked());
        assertEquals("This functionality only affects your WiFi connection!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(persistence.isInternetKillSwitchEnabled());
        assertFalse(persistence.isAutoReconnectEnabled());

        // Turning auto-reconnect back on unchecks the kill switch in turn.
        autoReconnect.performClick();
        assertFalse(killSwitch.isChecked());
        assertFalse(persistence.isInternetKillSwitchEnabled());

        // A fresh screen restores the saved switches: auto-launch on, kill switch off,
        // auto-reconnect on.
        startMain();
        assertTrue(((Switch) activity.findViewById(R.id.settings_autolaunch_switch)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.settings_internet_kill_switch_switch)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.settings_autoreconnect_switch)).isChecked());
    }

    @Test
    public void logoutIsRefusedWhileConnectedAndOtherwiseOpensSignIn() throws Exception {
        startMain();
        // The first tap connects, so logout is tried while connected.
        tapStatusImage();

        click(R.id.settings_logout_button);
        assertEquals("You can't log out when VPN is connected.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The username is intact, so the refused logout cleared nothing.
        assertEquals("alice", persistence.getUsername());

        // The second tap disconnects, and logout then clears the credentials and returns to
        // sign-in.
        tapStatusImage();
        click(R.id.settings_logout_button);
        assertEquals("", persistence.getUsername());
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
