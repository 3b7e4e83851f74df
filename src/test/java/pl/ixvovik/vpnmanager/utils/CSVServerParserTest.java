/*
 * Checks CSVServerParser on the stub list and on a small hand-written file. It keeps only OpenVPN
 * servers, with their DNS pairs and protocols. A row with the wrong column count makes the whole
 * parse return null unless faulty entries are ignored, in which case only that row is dropped.
 */
package pl.ixvovik.vpnmanager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.ixvovik.vpnmanager.TestSession;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

@RunWith(RobolectricTestRunner.class)
public class CSVServerParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsOpenVpnServersWithTheirDnsServersAndProtocols() {
        ArrayList<VpnServer> servers = CSVServerParser.parseServers(TestSession.SERVER_LIST, false);

        assertEquals(4, servers.size()); // the PPTP/L2TP-only server is dropped
        VpnServer first = servers.get(0);
        assertEquals("nl-am1.server-location.example", first.getDnsAddress());
        assertEquals("198.51.100.1", first.getDnsServer1());
        assertEquals("198.51.100.2", first.getDnsServer2());
        // The protocol names go through SpinnerUtil as the spinners show them.
        assertArrayEquals(new String[]{"Auto", "UDP 443", "TCP 80"},
                SpinnerUtil.getProtocolsNames(first.getProtocols()));
        VpnServer second = servers.get(1);
        assertEquals("198.51.100.3", second.getDnsServer1());
        assertEquals("198.51.100.4", second.getDnsServer2());
        // A server without DNS servers returns null, not an empty string.
        assertNull(servers.get(2).getDnsServer1());
    }

    @Test
    public void rowWithWrongColumnCountFailsTheParseUnlessFaultyEntriesAreIgnored() throws Exception {
        File file = folder.newFile("servers.csv");
        // The header line is skipped. The Berlin row has nine fields and the Munich row only
        // eight, because its empty third column is missing.
        Files.write(file.toPath(), ("header\n"
                + "Germany,Berlin,,OpenVPN,de-be1.example,no,no,,UDP 443\n"
                + "Germany,Munich,OpenVPN,de-mu1.example,no,no,,UDP 443\n").getBytes("UTF-8"));

        assertNull(CSVServerParser.parseServers(file, false));
        // With faulty entries ignored, only the Berlin row remains.
        assertEquals(1, CSVServerParser.parseServers(file, true).size());
    }
}
