/*
 * Checks that ServerListAdapter builds a row for a stub server showing its selection checkbox, its
 * country and city as one location line, and its DNS name.
 */
package pl.ixvovik.vpnmanager.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.TestSession;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

@RunWith(RobolectricTestRunner.class)
public class ServerListAdapterTest {

    @Test
    public void rowShowsCheckboxLocationAndDnsName() {
        ArrayList<VpnServer> servers = TestSession.servers();
        // Index 2 is marked selected, so a checked box shows the state comes from the server and
        // not from a default.
        servers.get(2).setIsSelected(true);
        ServerListAdapter adapter = new ServerListAdapter(RuntimeEnvironment.getApplication(), servers);

        // A null convertView makes the adapter build a fresh row; the FrameLayout only serves as
        // the parent.
        View row = adapter.getView(2, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        assertEquals(4, adapter.getCount());
        assertTrue(((CheckBox) row.findViewById(R.id.server_item_checkbox)).isChecked());
        // The location is the country and the city joined by a space.
        assertEquals("Germany Frankfurt",
                ((TextView) row.findViewById(R.id.server_item_location_textview)).getText().toString());
        assertEquals("de-fr1.server-location.example",
                ((TextView) row.findViewById(R.id.server_item_dns_textview)).getText().toString());
    }
}
