/*
 * Fixed-text alert saying no account exists for the entered username.
 */
package pl.ixvovik.vpnmanager.fragments.dialogs;

public class WrongUsernameDialog extends AlertDialogFragment {

    public WrongUsernameDialog() {
        super("Wrong username", "There is no account with this username.");
    }
}
