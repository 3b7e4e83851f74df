/*
 * Builds alert dialogs with a title, a message and an OK button whose null listener only dismisses
 * the dialog; showAlert also shows it.
 */
package pl.ixvovik.vpnmanager.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {

    public static AlertDialog createAlert(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static void showAlert(Activity activity, String title, String message) {
        createAlert(activity, title, message).show();
    }
}
