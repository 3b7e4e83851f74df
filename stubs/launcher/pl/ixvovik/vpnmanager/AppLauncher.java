// Launcher of the README's start command, standing in for the device that hosts the app (not a
// test: it is compiled only with -Pstart). It does the host's part under Robolectric and no more:
// starts the manifest's launcher activity and each activity that the app starts, waits until the
// server list is in, and prints what the screen shows; given -Dlogin.username and
// -Dlogin.password it types them, presses the button and prints the screen that follows.
package pl.ixvovik.vpnmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity screen;

    @Test
    public void launch() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        VpnProfilePersistence persistence = new VpnProfilePersistence(app);
        TestSession.waitUntil(() -> persistence.retrieveVpnServerList() != null
                || ShadowToast.getTextOfLatestToast() != null);
        System.out.println("Server list: " + (persistence.retrieveVpnServerList() == null
                ? "not loaded" : persistence.retrieveVpnServerList().size() + " servers"));
        print();

        String username = System.getProperty("login.username", "");
        if (!username.isEmpty()) {
            Activity signIn = screen;
            ((EditText) signIn.findViewById(R.id.splash_username_edit_text)).setText(username);
            ((EditText) signIn.findViewById(R.id.splash_password_edit_text))
                    .setText(System.getProperty("login.password", ""));
            signIn.findViewById(R.id.splash_button).performClick();
            TestSession.waitUntil(() -> signIn.isFinishing() || alertShown());
            startActivities();
            long settled = System.currentTimeMillis() + 1000;
            TestSession.waitUntil(() -> System.currentTimeMillis() > settled);
            print();
        }
    }

    private void start(Intent intent) throws Exception {
        Activity activity = TestSession.start(intent);
        if (!activity.isFinishing()) {
            screen = activity;
        }
        startActivities();
    }

    private void startActivities() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null) {
            start(intent);
        }
    }

    private static boolean alertShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
    }

    private void print() {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        printViews(screen.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("--- dialog ---");
                printViews(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextInputLayout) {
            System.out.println("[" + ((TextInputLayout) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String checked = view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println("  " + checked + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
