/*
 * Builds a ready-to-use OpenVPN profile from a VpnServer and the user's Settings, and parses
 * server-supplied date strings into epoch milliseconds. createOpenVpnProfile fills a fixed set of
 * connection options, takes the host from the server's DNS address and the port and transport from
 * the selected protocol, and falls back to Config defaults when the server lists no DNS servers;
 * isDnsServerMissing decides that fallback. Both public methods keep no state and can be called in
 * any order.
 */
package pl.ixvovik.vpnmanager.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.ixvovik.vpnmanager.config.Config;
import pl.ixvovik.vpnmanager.vpn.Settings;
import pl.ixvovik.vpnmanager.vpn.VpnServer;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;

public class VpnProfileUtil {

    /**
     * Create OpenVPN profile object from server and settings
     * @param vpnServer
     * @param settings
     * @return
     */
    public static OpenVpnProfile createOpenVpnProfile(VpnServer vpnServer, Settings settings){

        // The profile is named after the server's name, not its DNS address; the address is
        // applied separately as the remote host further down.
        OpenVpnProfile newVpnProfile = new OpenVpnProfile(vpnServer.getName());

        // The CA field receives the PEM certificate text itself behind an inline marker, instead
        // of a path to a file.
        newVpnProfile.mCaFilename = "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
                "MIIFOTCCBCGgAwIBAgIJALHEFe9IQlCzMA0GCSqGSIb3DQEBCwUAMIHDMQswCQYD\n" +
                "VQQGEwJTQzENMAsGA1UECBMETWFoZTERMA8GA1UEBxMIVmljdG9yaWExHTAbBgNV\n" +
                "BAoTFEdsb2JhbCBTdGVhbHRoLCBJbmMuMQwwCgYDVQQLEwNWUE4xIDAeBgNVBAMT\n" +
                "F0dsb2JhbCBTdGVhbHRoLCBJbmMuIENBMRswGQYDVQQpExJzZXJ2ZXJsb2NhdGlv\n" +
                "bi1rZXkxJjAkBgkqhkiG9w0BCQEWF2FkbWluQHNlcnZlcmxvY2F0aW9uLmNvMB4X\n" +
                "DTE1MDIyNTIwMDIzMFoXDTI1MDIyMjIwMDIzMFowgcMxCzAJBgNVBAYTAlNDMQ0w\n" +
                "CwYDVQQIEwRNYWhlMREwDwYDVQQHEwhWaWN0b3JpYTEdMBsGA1UEChMUR2xvYmFs\n" +
                "IFN0ZWFsdGgsIEluYy4xDDAKBgNVBAsTA1ZQTjEgMB4GA1UEAxMXR2xvYmFsIFN0\n" +
                "ZWFsdGgsIEluYy4gQ0ExGzAZBgNVBCkTEnNlcnZlcmxvY2F0aW9uLWtleTEmMCQG\n" +
                "CSqGSIb3DQEJARYXYWRtaW5Ac2VydmVybG9jYXRpb24uY28wggEiMA0GCSqGSIb3\n" +
                "DQEBAQUAA4IBDwAwggEKAoIBAQDA94FmLbk3VPchYZmBCTc0okUFO6AwTn8trAVX\n" +
                "r6GVypCDmuWyCPAzCG47qT2rBlWPJMXYbmtJEq/Vrh9gcU7LYw4NQjSnXnBQ10wX\n" +
                "c3B+mG4x807IBwH87N2Fl6ZbL5mChIdssUalS3QyARc5Xp6YAJrX3I/UninPXYjz\n" +
                "jSxvMrSTnFHwS757F1vLv5z5+Udahz22+u+sqdkN31EnAsM917/fOpkWo0fd/x0r\n" +
                "59d0wYSeqRzqCf9UoQff08/8b+XN+kmR82S7othHEaLXBCgdXHk/lrp5zy4n1+AF\n" +
                "lwEXx51UNS8u5YUHlX0orJC1lTJfWjCvTWo2u/XC5iXcrEGbAgMBAAGjggEsMIIB\n" +
                "KDAdBgNVHQ4EFgQU69+VyGvTYVeqitctj3s/q7vcEbcwgfgGA1UdIwSB8DCB7YAU\n" +
                "69+VyGvTYVeqitctj3s/q7vcEbehgcmkgcYwgcMxCzAJBgNVBAYTAlNDMQ0wCwYD\n" +
                "VQQIEwRNYWhlMREwDwYDVQQHEwhWaWN0b3JpYTEdMBsGA1UEChMUR2xvYmFsIFN0\n" +
                "ZWFsdGgsIEluYy4xDDAKBgNVBAsTA1ZQTjEgMB4GA1UEAxMXR2xvYmFsIFN0ZWFs\n" +
                "dGgsIEluYy4gQ0ExGzAZBgNVBCkTEnNlcnZlcmxvY2F0aW9uLWtleTEmMCQGCSqG\n" +
                "SIb3DQEJARYXYWRtaW5Ac2VydmVybG9jYXRpb24uY2+CCQCxxBXvSEJQszAMBgNV\n" +
                "HRMEBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQBYkrR6R3QmQ04zWc5r4C7fhR7N\n" +
                "+rOqljrpbMXL6QfJTQJbAX2EJeHEyhjYh6xf4I3LWiM1rpSdJi8CbMagSRZulBqQ\n" +
                "v9ceszpFOpaoM4kgfDKWW+Z7R4cOZxZKmym1heuvcLcqMwOEk0qN7b6fyipSci38\n" +
                "/LnVdMHDLqnJUndTjhtN6sHmCKrBx9I3V9Yp1CAHUnEvX8mZAYKjbdhuhKhwaMiq\n" +
                "wOVCxXj8f872XtjATq/y1Y21vI8yv94NsK1C0zK+FBzxWWnXXQTzYBsNfCoZpox5\n" +
                "7LaXKtnKPSsaucbDlB2ECLqAydp8Q0f2pj0hF3X7mi5NmHEKqKc8T5ROar4D\n" +
                "-----END CERTIFICATE-----\n\n";



                // Extra OpenVPN directives passed through as raw text; they only take part because
                // mUseCustomConfig is set to true below, and the first line is an OpenVPN comment
                // line that carries no option.
                newVpnProfile.mCustomConfigOptions = "# These options found in the config file do not map to config settings:\n" +
                "ns-cert-type server \n" +
                "resolv-retry infinite \n" +
                "reneg-sec 0 \n" +
                "auth-nocache";

        newVpnProfile.mConnectRetry = "5";
        newVpnProfile.mConnectRetryMax = "5";
        // Blank or null server DNS entries fall back to the app defaults, so a server with
        // dnsServer1 = "  " gets Config.DEFAULT_DNS1; the two slots are checked independently, so
        // one may come from the server and the other from the defaults.
        newVpnProfile.mDNS1 = isDnsServerMissing(vpnServer.getDnsServer1()) ? Config.DEFAULT_DNS1 : vpnServer.getDnsServer1();
        newVpnProfile.mDNS2 = isDnsServerMissing(vpnServer.getDnsServer2()) ? Config.DEFAULT_DNS2 : vpnServer.getDnsServer2();
        newVpnProfile.mVerb = "3";
        newVpnProfile.mAuthenticationType = 3;
        newVpnProfile.mUsePull = true;
        newVpnProfile.mAllowLocalLAN = true;
        newVpnProfile.mAllowedAppsVpnAreDisallowed = true;
        newVpnProfile.mCheckRemoteCN = false;
        newVpnProfile.mExpectTLSCert = false;
        newVpnProfile.mMssFix = 0;
        newVpnProfile.mNobind = false;
        newVpnProfile.mOverrideDNS = true;
        newVpnProfile.mPersistTun = false;
        newVpnProfile.mPushPeerInfo = false;
        newVpnProfile.mRemoteRandom = false;
        newVpnProfile.mRoutenopull = false;
        newVpnProfile.mUseCustomConfig = true;
        newVpnProfile.mUseDefaultRoute = true;
        newVpnProfile.mUseDefaultRoutev6 = true;
        newVpnProfile.mUseFloat = false;
        newVpnProfile.mUseLzo = true;
        newVpnProfile.mUsePull = true;
        newVpnProfile.mUseRandomHostname = false;
        newVpnProfile.mUseTLSAuth = false;
        newVpnProfile.mUserEditable = true;
        newVpnProfile.mX509AuthType = 3;
        newVpnProfile.profileDeleted = false;

        // Connects to the server's DNS host name rather than its ipAddress field.
        newVpnProfile.setServerName(vpnServer.getDnsAddress());
        newVpnProfile.setServerPort(settings.getProtocol().getPort());
        // The match is exact and case-sensitive: a protocol type of "UDP" selects UDP, while "udp"
        // or "TCP" leaves useUdp false.
        newVpnProfile.setUseUdp(settings.getProtocol().getType().equals("UDP"));

        return newVpnProfile;
    }

    /**
     * Check if given DNS server is missing (null or blank)
     * @param givenDNSServerAddress VPN server's dns address
     * @return true when no DNS server address is given
     */
    private static boolean isDnsServerMissing(String givenDNSServerAddress){
        // Trimming first means a whitespace-only value such as "   " also counts as missing.
        return (givenDNSServerAddress == null || givenDNSServerAddress.trim().equals(""));
    }

    /**
     * Get timestamp from date string
     * @param date
     * @return
     */
    public static long getTimeStampFromDateString(String date){

        // Stays 0 when parsing fails, so callers get the epoch start rather than an exception and
        // cannot tell a failed parse from a genuine zero timestamp.
        long timestamp = 0;

        // Expects an RFC 1123 style string: weekday and month abbreviations, two-digit day,
        // four-digit year, 24-hour time and a time zone name.
        String pattern = "EEE, dd MMM yyyy HH:mm:ss z";
        // Locale.US keeps the English day and month names parseable regardless of the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

        try {
            Date parsedDate = sdf.parse(date);
            timestamp = parsedDate.getTime();
        }catch(Exception e){
            // Any failure, including a malformed or null input, is logged and swallowed here.
            Log.e("VPN Manager", e.getMessage());
        }

        return timestamp;
    }
}
