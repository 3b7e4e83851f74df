/*
 * Checks SpinnerUtil's list helpers against the shared server list from TestSession under
 * Robolectric. The first test derives the country names and filters the servers by one country.
 * The second passes those names and the list to the position and lookup helpers, asserting both a
 * hit and what each helper returns on a miss: -1, 0 or null.
 */
package pl.ixvovik.vpnmanager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.ixvovik.vpnmanager.TestSession;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

@RunWith(RobolectricTestRunner.class)
public class SpinnerUtilTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own list; the
     * position assertions depend on the fixture's order.
     */
    private final ArrayList<VpnServer> servers = TestSession.servers();

    @Test
    public void countriesAreUniqueAndServersFilteredByCountry() {
        String[] countries = SpinnerUtil.getCountryNamesFromList(servers);

        // Expects first-seen order with duplicates dropped: Netherlands appears once although two
        // Netherlands servers exist, as the count of 2 below shows.
        assertArrayEquals(new String[]{"Netherlands", "Germany", "Iceland"}, countries);
        assertEquals(2, SpinnerUtil.getServersListByCountries(servers, "Netherlands").size());
        // Expects the entries in fixture order, in the same title form that getServerByDescription
        // accepts further down.
        assertArrayEquals(new String[]{"Amsterdam", "Amsterdam (Streaming)"},
                SpinnerUtil.getServersByCountries(servers, "Netherlands"));
    }

    @Test
    public void lookupsFindByNameOrFallBack() {
        String[] countries = SpinnerUtil.getCountryNamesFromList(servers);

        // Index 2 follows from the order asserted in the first test: Netherlands 0, Germany 1,
        // Iceland 2.
        assertEquals(2, SpinnerUtil.getElementPositionByName("Iceland", countries));
        assertEquals(-1, SpinnerUtil.getElementPositionByName("Atlantis", countries));
        assertEquals(3, SpinnerUtil.getServerPositionByName("is-re1.server-location.example", servers));
        // The name and protocol lookups give -1 on a miss, but an unknown DNS address is expected
        // to give position 0, the first server.
        assertEquals(0, SpinnerUtil.getServerPositionByName("unknown.example", servers));
        // Uses the first fixture server's protocols, where "TCP 80" is expected at index 2.
        assertEquals(2, SpinnerUtil.getProtocolPositionByName("TCP 80", servers.get(0).getProtocols()));
        assertEquals(-1, SpinnerUtil.getProtocolPositionByName("TCP 81", servers.get(0).getProtocols()));
        assertEquals("Frankfurt",
                SpinnerUtil.getServerByDNSAddress(servers, "de-fr1.server-location.example").getCity());
        // Lookups by DNS address return the server itself, or null when none matches.
        assertNull(SpinnerUtil.getServerByDNSAddress(servers, "unknown.example"));
        assertEquals("nl-am2.server-location.example",
                SpinnerUtil.getServerByDescription(servers, "Amsterdam (Streaming)").getDnsAddress());
        // An empty protocol list is expected to give null rather than an empty array.
        assertNull(SpinnerUtil.getProtocolsNames(new ArrayList<>()));
    }
}
