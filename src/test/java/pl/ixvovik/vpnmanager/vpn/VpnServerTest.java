/*
 * Checks how VpnServer builds its display text from fields set by a small factory. The title is
 * the city, with a non-empty location description added in brackets. The content joins a SmartVPN
 * part and a Torrent Network part according to two yes/no flags.
 */
package pl.ixvovik.vpnmanager.vpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VpnServerTest {

    private static VpnServer server(String locationDescription, String smartVpn, String torrent) {
        VpnServer server = new VpnServer();
        server.setCity("Amsterdam");
        server.setLocationDescription(locationDescription);
        server.setSmartVpnAvailability(smartVpn);
        server.setTorrentAndP2PAvailability(torrent);
        return server;
    }

    @Test
    public void titleIsCityWithLocationDescriptionInBrackets() {
        assertEquals("Amsterdam", server("", "no", "no").getDescriptionTitle());
        assertEquals("Amsterdam (Streaming)", server("Streaming", "no", "no").getDescriptionTitle());
    }

    @Test
    public void contentNamesSmartVpnAndTorrentNetwork() {
        assertEquals("", server("", "no", "no").getDescriptionContent());
        // The flags are matched regardless of case, and the SmartVPN part keeps its trailing space
        // even when no torrent part follows.
        assertEquals("SmartVPN ", server("", "Yes", "no").getDescriptionContent());
        assertEquals("Torrent Network", server("", "no", "YES").getDescriptionContent());
        assertEquals("SmartVPN Torrent Network", server("", "yes", "yes").getDescriptionContent());
    }
}
