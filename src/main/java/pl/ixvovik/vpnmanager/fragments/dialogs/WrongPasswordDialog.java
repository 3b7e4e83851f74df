/*
 * Fixed-text alert saying the entered password is incorrect.
 */
package pl.ixvovik.vpnmanager.fragments.dialogs;

public class WrongPasswordDialog extends AlertDialogFragment {

    public WrongPasswordDialog() {
        super("Wrong password", "The password you entered is incorrect.");
    }
}
