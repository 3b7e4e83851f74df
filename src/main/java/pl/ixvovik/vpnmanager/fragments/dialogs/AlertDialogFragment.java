package pl.ixvovik.vpnmanager.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import pl.ixvovik.vpnmanager.utils.DialogUtil;

/**
 * The dialogs of this package: an alert with a title and a message.
 */
public class AlertDialogFragment extends DialogFragment {

    private final String mTitle;
    private final String mMessage;

    AlertDialogFragment(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogUtil.createAlert(getActivity(), mTitle, mMessage);
    }
}
