package pl.ixvovik.vpnmanager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import pl.ixvovik.vpnmanager.utils.CSVServerParser;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

/** A signed-in session as the sign-in screen leaves it, with the stand-in's server list. */
public class TestSession {

    public static final File SERVER_LIST = new File("stubs/provider/VPNServerList.csv");

    public static ArrayList<VpnServer> servers() {
        return CSVServerParser.parseServers(SERVER_LIST, false);
    }

    public static VpnProfilePersistence save(Context context) {
        VpnProfilePersistence persistence = new VpnProfilePersistence(context);
        persistence.saveUsername("alice");
        persistence.savePassword("wonderland");
        persistence.saveCredentialsAreValidated(true);
        persistence.saveVpnServers(servers(), 1000L);
        return persistence;
    }
}
