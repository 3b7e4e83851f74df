package pl.ixvovik.vpnmanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.ixvovik.vpnmanager.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSignInFormAndRequiresBothFields() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pl.ixvovik.vpnmanager");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        activity.findViewById(R.id.splash_button).performClick();

        TextInputLayout username = activity.findViewById(R.id.splash_username);
        TextInputLayout password = activity.findViewById(R.id.splash_password);
        assertEquals("Field is required", String.valueOf(username.getError()));
        assertEquals("Field is required", String.valueOf(password.getError()));
        assertFalse(activity.isFinishing());
    }
}
