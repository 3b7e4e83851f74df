/*
 * Builds the rows of the server spinner, one per VPN server. Each row shows the DNS address, a
 * centred title and, when non-empty, a centred description.
 */
package pl.ixvovik.vpnmanager.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

public class ServerSpinnerAdapter extends BaseAdapter {

  private ArrayList<VpnServer> servers;
  LayoutInflater inflater;


  public ServerSpinnerAdapter(Context applicationContext, ArrayList<VpnServer> servers) {
    this.servers = servers;
    inflater = LayoutInflater.from(applicationContext);
  }

  @Override
  public int getCount() {
    return servers.size();
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A fresh row is inflated on every call, and the passed-in view is not reused.
    view = inflater.inflate(R.layout.server_name_spinner_item, null);
    TextView titleTextView = view.findViewById(R.id.server_spinner_title);
    TextView descriptionTextView = view.findViewById(R.id.server_spinner_description);
    // ConnectionFragment later reads this DNS text view back from the selected row to find out
    // which server the user picked.
    TextView dnsTextView = view.findViewById(R.id.server_spinner_dns);

    titleTextView.setGravity(Gravity.CENTER);
    descriptionTextView.setGravity(Gravity.CENTER);

    VpnServer vpnServer = servers.get(i);
    dnsTextView.setText(vpnServer.getDnsAddress());
    titleTextView.setText(vpnServer.getDescriptionTitle());
    // An empty description hides its text view with GONE, so the row takes no space for it. Any
    // other description is shown.
    if (vpnServer.getDescriptionContent().equals("")) {
      descriptionTextView.setVisibility(View.GONE);
    } else {
      descriptionTextView.setText(vpnServer.getDescriptionContent());
      descriptionTextView.setVisibility(View.VISIBLE);
    }

    return view;
  }

}
