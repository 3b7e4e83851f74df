/*
 * Fixed-text alert for a generic failure, asking the user to retry later.
 */
package pl.ixvovik.vpnmanager.fragments.dialogs;

public class TechnicalErrorDialog extends AlertDialogFragment {

    public TechnicalErrorDialog() {
        super("Technical error", "Something went wrong. Please try again later.");
    }
}
