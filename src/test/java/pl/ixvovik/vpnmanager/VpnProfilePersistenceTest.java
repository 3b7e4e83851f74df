/*
 * Checks that VpnProfilePersistence stores the last used OpenVPN profile and reads it back field
 * by field. It also checks that the saved protocol reads back as AUTO when nothing is saved, and
 * otherwise as the saved type and port.
 */
package pl.ixvovik.vpnmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.ixvovik.vpnmanager.models.VPNProtocol;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;

@RunWith(RobolectricTestRunner.class)
public class VpnProfilePersistenceTest {

    /**
     * Robolectric gives each test a fresh application, so nothing is saved when a test starts, and
     * the first protocol assertion relies on that.
     */
    private final VpnProfilePersistence persistence = new VpnProfilePersistence(RuntimeEnvironment.getApplication());

    @Test
    public void lastUsedProfileRoundTrips() {
        OpenVpnProfile profile = new OpenVpnProfile("Germany");
        profile.setServerName("de-fr1.server-location.example");
        profile.setServerPort("1194");
        profile.setUseUdp(false);
        profile.setCredentials("alice", "wonderland");
        // These public fields are set directly so the round trip covers more than the values set
        // through setters.
        profile.mDNS1 = "198.51.100.1";
        profile.mX509AuthType = 2;
        profile.mUseLzo = false;

        persistence.saveLastUsedVpnProfile(profile);
        OpenVpnProfile last = persistence.retrieveLastUsedVpnProfile();

        assertEquals("Germany", last.getName());
        assertEquals("de-fr1.server-location.example", last.mServerName);
        assertEquals("1194", last.mServerPort);
        // setUseUdp(false) must survive the round trip, so a TCP profile does not come back as
        // UDP.
        assertFalse(last.mUseUdp);
        assertEquals("alice", last.mUsername);
        assertEquals("wonderland", last.mPassword);
        assertEquals("198.51.100.1", last.mDNS1);
        assertEquals(2, last.mX509AuthType);
        assertFalse(last.mUseLzo);
    }

    @Test
    public void savedProtocolIsReadBackAutoOrFixed() {
        assertEquals("AUTO", persistence.getVpnSettings().getProtocol().getType()); // nothing saved

        // A fixed protocol is described as its type and port joined by a space.
        persistence.saveProtocol(new VPNProtocol("TCP", "80"));
        assertEquals("TCP 80", persistence.getVpnSettings().getProtocol().getDescription());

        // Saving AUTO again replaces the fixed protocol, and its description drops the port.
        persistence.saveProtocol(new VPNProtocol("AUTO", "0"));
        assertEquals("Auto", persistence.getVpnSettings().getProtocol().getDescription());
    }
}
