package pl.ixvovik.vpnmanager.utils;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import pl.ixvovik.vpnmanager.models.VPNProtocol;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

public class CSVServerParser {
    /**
     * Parses a CSV file to an array of VPN servers.
     *
     * @param serversFile - file to parse.
     * @param ignoreFaultyEntries - set true to ignore servers that are faulty.
     *
     * @return an array of VPN servers or null, if parsing failed.
     */
    public static ArrayList<VpnServer> parseServers(File serversFile, boolean ignoreFaultyEntries) {
        ArrayList<VpnServer> servers = new ArrayList<>();

        // The reader is comma-separated and is closed by try-with-resources. Any exception
        // escaping here turns the whole result into null.
        try (CSVReader csvReader = new CSVReader(new FileReader(serversFile), ',')) {
            // On an empty file this returns null and the loop below does not run.
            csvReader.readNext(); // skip first line in CSV, list headers

            String[] entry;

            while ((entry = csvReader.readNext()) != null) {
                try {
                    VpnServer vpnServer = parseEntryToServer(entry);

                    // Rows that parse but are not OpenVPN servers are dropped without logging.
                    if (vpnServer != null && vpnServer.isOpenVPNServer()) {
                        servers.add(vpnServer);
                    }
                } catch (Exception e) {
                    if (!ignoreFaultyEntries) {
                        // Rethrowing lands in the outer catch, discarding servers already parsed
                        // and returning null.
                        throw e;
                    }

                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            servers = null;
        }

        if (servers != null) {
            // An empty list is reported as null too, so callers get null both for failure and for
            // no usable servers.
            if (servers.size() == 0) {
                servers = null;
            }
        }

        return servers;
    }

    /**
     * Converts an array of string values to a VPN server object.
     *
     * @param entry - array of string values to parse.
     *
     * @return VPN server.
     * @throws Exception if the entry has an incorrect number of elements or a value cannot be parsed.
     */
    private static VpnServer parseEntryToServer(String[] entry) throws Exception {
        String[] sanitizedEntry = sanitizeEntry(entry);

        return mapEntryToServer(sanitizedEntry);
    }

    private static String[] sanitizeEntry(String[] entry) {
        ArrayList<String> paramsArray = new ArrayList<>();
        // Column 3 holds a multi-line protocol list, so it keeps its line breaks.
        final int supportedProtocolsIndex = 3;

        for (int i = 0; i < entry.length; i++) {
            if (i == supportedProtocolsIndex) {
                // NOTE: Keep this parameter unchanged as it has new line delimiters
                paramsArray.add(entry[i]);

                continue;
            }

            String sanitized = removeTrailingWhitespaces(entry[i]);

            // add sanitized parameter
            paramsArray.add(sanitized);
        }

        return paramsArray.toArray(new String[0]);
    }

    private static VpnServer mapEntryToServer(String[] entry) throws Exception {
        // Exactly nine columns are required; the thrown exception is handled per
        // ignoreFaultyEntries.
        if (entry.length != 9) {
            throw new Exception("Incorrect number of CSV entry elements");
        }

        VpnServer vpnServer = new VpnServer();

        vpnServer.setCountry(entry[0]);
        vpnServer.setCity(entry[1]);
        vpnServer.setLocationDescription(entry[2]);
        vpnServer.setSupportedProtocols(entry[3]);
        vpnServer.setDnsAddress(entry[4]);
        vpnServer.setTorrentAndP2PAvailability(entry[5]);
        vpnServer.setSmartVpnAvailability(entry[6]);

        setDNSAddresses(vpnServer, entry[7]);
        setOpenVPNProtocols(vpnServer, entry[8]);

        return vpnServer;
    }

    private static void setDNSAddresses(VpnServer vpnServer, String dnsAddresses) {
        // An empty value leaves both DNS servers at whatever VpnServer already holds.
        if (dnsAddresses.equals("")) {
            return;
        }

        // Splits on ";" or the word "and", e.g. "x and y" gives two entries. Anything past the
        // second is ignored.
        String[] dnsArray = dnsAddresses.split("(;)|(and)");

        vpnServer.setDnsServer1(dnsArray.length > 0 ? dnsArray[0].trim() : "");
        vpnServer.setDnsServer2(dnsArray.length > 1 ? dnsArray[1].trim() : "");
    }

    private static void setOpenVPNProtocols(VpnServer vpnServer, String protocolsString) {
        ArrayList<VPNProtocol> vpnProtocols = new ArrayList<>();
        ArrayList<VPNProtocol> protocols;

        // AUTO always comes first; its port "0" becomes the default port.
        vpnProtocols.add(new VPNProtocol("AUTO","0"));

        protocols = getProtocolsFromString(protocolsString);

        if (protocols != null) {
            vpnProtocols.addAll(protocols);
        }

        vpnServer.setProtocols(vpnProtocols);
    }

    /**
     * Parses CSV protocols string to an array list of protocol objects.
     *
     * @return parsed OpenVPN protocols.
     */
    private static ArrayList<VPNProtocol> getProtocolsFromString(String protocolsString) {
        ArrayList<VPNProtocol> protocols = new ArrayList<>();

        String[] protocols_entry = protocolsString.split(";");

        // split returns an empty array only when the string is all separators, e.g. ";;".
        if (protocols_entry.length <= 0) {
            protocols = null;
        } else {
            for (String protocol_entry : protocols_entry) {
                String[] protocol_entry_type_port = protocol_entry.trim().split("\\s+");

                // Only "type port" pairs are kept, e.g. "UDP 1194"; a bare "UDP" is skipped. A
                // non-numeric port throws and fails the whole row.
                if (protocol_entry_type_port.length != 2) {
                    continue;
                }

                protocols.add(new VPNProtocol(protocol_entry_type_port[0], protocol_entry_type_port[1]));
            }
        }

        return protocols;
    }

    /**
     * Removes all new line characters and leading and trailing whitespace from string.
     *
     * @param serverName - string to be processed.
     *
     * @return processed string.
     */
    private static String removeTrailingWhitespaces(String serverName) {
        // Removes CR and LF anywhere, not only at the ends, e.g. "ab\ncd " gives "abcd".
        return serverName.replaceAll("(\\r|\\n)", "").trim();
    }
}
