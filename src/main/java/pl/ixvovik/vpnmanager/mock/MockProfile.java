/*
 * Builds one OpenVpnProfile named Mock, fills it with hard-coded settings in the constructor, and
 * hands it out through getMockProfile. Each call to the getter returns the same instance, so a
 * change one caller makes to it is seen by later callers of the same MockProfile. The only input
 * taken from elsewhere is the pair of DNS defaults from Config.
 */
package pl.ixvovik.vpnmanager.mock;

import pl.ixvovik.vpnmanager.config.Config;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;

public class MockProfile {

    private OpenVpnProfile mockProfile;

    /**
     * The constructor does all the filling, so the profile is complete before getMockProfile can
     * be called.
     */
    public MockProfile(){
        mockProfile = new OpenVpnProfile("Mock");
        setFakeAustraliaProfileMock();
    }


    public OpenVpnProfile getMockProfile(){
        return mockProfile;
    }



    private void setFakeAustraliaProfileMock(){
        // The CA field holds the PEM certificate text itself, after an [[INLINE]] prefix, instead
        // of a path to a file.
        mockProfile.mCaFilename = "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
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
                "-----END CERTIFICATE-----\n" +
                "\n";

        // Raw option lines, each ending in a space and a newline, stored as the custom config
        // text. mUseCustomConfig is set to true further down.
        mockProfile.mCustomConfigOptions = "# These options found in the config file do not map to config settings:\n" +
                "ns-cert-type server \n" +
                "resolv-retry infinite \n" +
                "reneg-sec 0 \n";
        // The server name is stored exactly as written. Nothing here parses the parts packed into
        // it.
        mockProfile.mServerName = "Australia-Sydney_3_TCP1194_SMART";

        // Retry settings are stored as strings, 5 for both the retry value and its maximum.
        mockProfile.mConnectRetry = "5";
        mockProfile.mConnectRetryMax = "5";

        // DNS servers come from the app's Config defaults rather than from literals here.
        mockProfile.mDNS1 = Config.DEFAULT_DNS1;
        mockProfile.mDNS2 = Config.DEFAULT_DNS2;

        mockProfile.mVerb="3";

        mockProfile.mAuthenticationType = 3;
        mockProfile.mUsePull = true;
        mockProfile.mAllowLocalLAN = true;
        mockProfile.mAllowedAppsVpnAreDisallowed = true;
        mockProfile.mCheckRemoteCN = false;
        mockProfile.mExpectTLSCert = false;
        mockProfile.mMssFix = 0;
        mockProfile.mNobind = false;
        mockProfile.mOverrideDNS = false;
        mockProfile.mPersistTun = true;
        mockProfile.mPushPeerInfo = false;
        mockProfile.mRemoteRandom = false;
        mockProfile.mRoutenopull = false;
        mockProfile.mUseCustomConfig = true;
        mockProfile.mUseDefaultRoute = false;
        mockProfile.mUseDefaultRoutev6 = false;
        mockProfile.mUseFloat = false;
        mockProfile.mUseLzo = true;
        mockProfile.mUsePull = true;
        mockProfile.mUseRandomHostname = false;
        mockProfile.mUseTLSAuth = false;
        mockProfile.mUseUdp = true;
        mockProfile.mUserEditable = true;
        mockProfile.mX509AuthType = 3;
        mockProfile.profileDeleted = false;
    }
}
