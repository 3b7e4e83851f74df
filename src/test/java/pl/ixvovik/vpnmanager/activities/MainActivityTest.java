package pl.ixvovik.vpnmanager.activities;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.TestSession;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void completeSessionShowsStatusAndSettingsTabs() {
        TestSession.save(RuntimeEnvironment.getApplication());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Status", tabs.getTabAt(0).getText());
        assertEquals("Settings", tabs.getTabAt(1).getText());
    }
}
