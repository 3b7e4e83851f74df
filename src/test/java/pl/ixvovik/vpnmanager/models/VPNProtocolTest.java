/*
 * Checks that VPNProtocol maps its type to UDP, AUTO or else TCP regardless of case, turns ports
 * below one into 443, and describes itself as type plus port, or as Auto alone.
 */
package pl.ixvovik.vpnmanager.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VPNProtocolTest {

    @Test
    public void typeIsUdpAutoOrElseTcp() {
        assertEquals("UDP", new VPNProtocol("udp", "53").getType());
        assertEquals("AUTO", new VPNProtocol("Auto", "0").getType());
        // Any type that is neither UDP nor Auto, such as tcp-client, becomes TCP.
        assertEquals("TCP", new VPNProtocol("tcp-client", "80").getType());
    }

    @Test
    public void portBelowOneIs443AndDescriptionNamesTypeAndPort() {
        assertEquals("443", new VPNProtocol("UDP", "0").getPort());
        assertEquals("443", new VPNProtocol("UDP", "-1").getPort());
        assertEquals("UDP 1194", new VPNProtocol("udp", "1194").getDescription());
        assertEquals("Auto", new VPNProtocol("AUTO", "1194").getDescription());
    }
}
