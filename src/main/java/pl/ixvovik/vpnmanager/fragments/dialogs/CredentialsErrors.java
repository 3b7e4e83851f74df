/*
 * Names the kinds of failure that a credentials check can report.
 */
package pl.ixvovik.vpnmanager.fragments.dialogs;

public enum CredentialsErrors {
    WRONG_PASSWORD,
    WRONG_USERNAME,
    ACCOUNT_DISABLED,
    TECHNICAL_ERROR;
}
