/*
 * Callback contract through which an implementer receives a username and password pair.
 */
package pl.ixvovik.vpnmanager.interfaces;

public interface Credentials {
    void setCredentials(String username, String password);
}
