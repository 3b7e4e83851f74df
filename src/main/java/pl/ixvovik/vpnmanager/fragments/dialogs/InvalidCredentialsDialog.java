/*
 * Fixed-text alert for a rejected username and password pair.
 */
package pl.ixvovik.vpnmanager.fragments.dialogs;

public class InvalidCredentialsDialog extends AlertDialogFragment {

    public InvalidCredentialsDialog() {
        super("Invalid credentials", "Your username or password is invalid.");
    }
}
