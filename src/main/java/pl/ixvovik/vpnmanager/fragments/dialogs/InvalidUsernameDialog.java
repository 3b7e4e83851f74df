/*
 * Fixed-text alert asking for a username rather than an email address.
 */
package pl.ixvovik.vpnmanager.fragments.dialogs;

public class InvalidUsernameDialog extends AlertDialogFragment {

    public InvalidUsernameDialog() {
        super("Invalid username", "Please enter your username, not your email address.");
    }
}
