/*
 * Holds app-wide constants: preference keys, defaults, request codes and endpoints.
 */
package pl.ixvovik.vpnmanager.config;

public class Config {

  /** Constants */
  public static final String LOG_TAG = "VPN Manager";
  public static final String PACKAGE_NAME = "pl.ixvovik.vpnmanager";
  /**
   * This and SERVER_LIST_URL can be overridden by a JVM system property, and otherwise fall back
   * to the given default.
   */
  public static final String AUTH_ENDPOINT = System.getProperty("vpnmanager.authEndpoint", "https://auth-api.vpn-provider.example:5000");
  public static final String PASSWORD_KEY = "PASSWORD";
  public static final String USERNAME_KEY = "USERNAME";
  public static final String LAST_FRAGMENT_STATE_KEY = "LAST FRAGMENT STATE";
  public static final String SERVER_LIST_KEY = "SERVER LIST";
  public static final String SERVER_LIST_URL = System.getProperty("vpnmanager.serverListUrl", "https://network.vpn-provider.example/vpnnetwork/");
  /**
   * The interval is in milliseconds, so 1000 is one second.
   */
  public static final int STATUS_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
  public static final int CHECK_PERMISSION_CODE = 112;
  public static final String CONFIRM_PERMISSION_GRANTED = "CONFIRM PERMISSION GRANTED";
  public static final String DEFAULT_PORT = "443";
  public static final String DEFAULT_PROTOCOL_TYPE = "UDP";
  /**
   * ConnectionFragment preselects this server when no last-used server is saved.
   */
  public static final String DEFAULT_SERVER_DNS = "nl-am2.server-location.example";
  public static final String DEFAULT_DNS1 = "8.8.8.8";
  public static final String DEFAULT_DNS2 = "8.8.4.4";
  public static final String REBOOT_INTENT = "REBOOT_INTENT";
}
