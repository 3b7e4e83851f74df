package pl.ixvovik.vpnmanager.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.ixvovik.vpnmanager.models.VPNProtocol;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

/**
 * Static helpers that turn VpnServer and VPNProtocol lists into the name arrays and positions a
 * spinner uses. Results keep the order of the input list.
 */
public class SpinnerUtil {

    /**
     * Get unique country names from VPN servers list
     * @param vpnServers
     * @return
     */
    public static String[] getCountryNamesFromList(ArrayList<VpnServer> vpnServers){

        List<String> vpnCountries = new ArrayList<String>();

        for(VpnServer server : vpnServers){
            // Each contains() call scans the whole list, so the cost grows with the square of the
            // list size. Only the first occurrence of each country is kept, in list order.
            if(!vpnCountries.contains(server.getCountry())){
                // If not added -> add to the list
                vpnCountries.add(server.getCountry());
            }
        }

        // Return VPN countries array
        return vpnCountries.toArray(new String[0]);

    }

    /**
     * Get VPN servers array by country name from VPN servers list
     * @param vpnServers
     * @param countryName
     * @return
     */
    public static String[] getServersByCountries(ArrayList<VpnServer> vpnServers, String countryName){


        List<String> vpnServersNames = new ArrayList<String>();

        for(VpnServer server : vpnServers){
            // The duplicate check runs before the country check, so only titles from the chosen
            // country are ever added. A server whose title is already listed is skipped.
            if(!vpnServersNames.contains(server.getDescriptionTitle())){

                // A server with a null country throws here.
                if(server.getCountry().equals(countryName)){
                    // If not added -> add to the list
                    vpnServersNames.add(server.getDescriptionTitle());
                }
            }
        }

        return vpnServersNames.toArray(new String[0]);

    }

    /**
     * Get VPN servers list by country name from whole VPN servers list
     * @param vpnServers
     * @param countryName
     * @return
     */
    public static ArrayList<VpnServer> getServersListByCountries(ArrayList<VpnServer> vpnServers, String countryName){

        ArrayList<VpnServer> filteredVpnServers = new ArrayList<VpnServer>();

        for(VpnServer server : vpnServers){

            // Here a null countryName throws, while a server with a null country simply does not
            // match.
            if(countryName.equals(server.getCountry())){
                // Add if belongs to selected country
                filteredVpnServers.add(server);
            }

        }

        return filteredVpnServers;
    }

    /**
     * Get given VPN country/city position in elements list
     * @param name
     * @param elements
     * @return
     */
    public static int getElementPositionByName(String name, String[] elements){

        // Returns -1 when the name is not found or elements is null, so callers must check before
        // indexing.
        int elementPosition = -1;

        // Try to get element position
        if(elements != null) {
            for (int iterationId = 0; iterationId < elements.length; iterationId++) {

                // A null entry in elements throws here.
                if (elements[iterationId].equals(name)) {
                    // Element found -> set position
                    elementPosition = iterationId;
                    break;
                }

            }
        }

        // Return selected position
        return elementPosition;

    }

    /**
     * Get selected server position related to server dns address
     * @param dns
     * @param servers
     * @return
     */
    public static int getServerPositionByName(String dns, ArrayList<VpnServer> servers){

        // Unlike the other lookups, a missing dns or an empty list gives 0, so the first server
        // ends up selected.
        int elementPosition = 0;

        // Try to get server position
        for(int iterationId=0; iterationId < servers.size(); iterationId++){

            if(servers.get(iterationId).getDnsAddress().equals(dns)){
                // Server found -> set position
                elementPosition = iterationId;
                break;
            }

        }

        // Return selected position
        return elementPosition;
    }


    /**
     * Get selected protocol position related to protocol name
     * @param protocolName
     * @param protocolsList
     * @return
     */
    public static int getProtocolPositionByName(String protocolName, ArrayList<VPNProtocol> protocolsList){
        // Returns -1 when no description matches.
        int elementPosition = -1;

        for(int iterationId=0; iterationId < protocolsList.size(); iterationId++) {

            if (protocolsList.get(iterationId).getDescription().equals(protocolName)) {
                elementPosition = iterationId;
                break;
            }

        }

        // Return selected position
        return elementPosition;
    }

    /**
     * Get VPN protocols names from VPN protocols list
     * @param protocols
     * @return names array or null if the list is empty
     */
    public static String[] getProtocolsNames(ArrayList<VPNProtocol> protocols){

        // Returns null rather than an empty array for an empty list. A null list throws on size().
        String[] protocolsArray = null;

        if(protocols.size() > 0){

            ArrayList<String> protocolsNames = new ArrayList<String>();

            for(VPNProtocol protocol : protocols){
                protocolsNames.add(protocol.getDescription());
            }

            // Return prepared array
            protocolsArray = protocolsNames.toArray(new String[0]);

        }

        return protocolsArray;
    }

    /**
     * Get prepared server object from VPN servers list
     * @param servers
     * @param dnsAddress
     * @return matching server or null if not found
     */
    public static VpnServer getServerByDNSAddress(ArrayList<VpnServer> servers, String dnsAddress){

        // The first server with a matching DNS address wins.
        VpnServer server = null;

        // Iterate through whole VPN servers list
        for(VpnServer item : servers){

            if(item.getDnsAddress().equals(dnsAddress)){
                server = item;
                break;
            }
        }

        return server;

    }

    /**
     * Get prepared server object from VPN servers list
     * @param servers
     * @param description
     * @return matching server or null if not found
     */
    public static VpnServer getServerByDescription(ArrayList<VpnServer> servers, String description){

        VpnServer server = null;

        // Iterate through whole VPN servers list
        for(VpnServer item : servers){

            if(item.getDescriptionTitle().equals(description)){
                server = item;
                break;
            }
        }

        return server;

    }

}
