/*
 * Fixed-text alert for a disabled account; AlertDialogFragment builds the dialog.
 */
package pl.ixvovik.vpnmanager.fragments.dialogs;

public class AccountDisabledDialog extends AlertDialogFragment {

    public AccountDisabledDialog() {
        super("Account disabled", "Your account is disabled. Please contact support.");
    }
}
