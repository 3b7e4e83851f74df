/*
 * Shows each VPN server as a list row with a selection checkbox, a location line and a DNS
 * address. getView inflates a row or reuses the recycled one, looks up its three child views into
 * fields, and then initializeView fills those fields from the server at that position.
 */
package pl.ixvovik.vpnmanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

public class ServerListAdapter extends BaseAdapter {

  private ArrayList<VpnServer> mServerList;
  private LayoutInflater mLayoutInflater;
  /**
   * These three fields only hold the views of the row being bound right now. getView must set them
   * before it calls initializeView, and no other method may rely on them afterwards.
   */
  private CheckBox mIsSelectedCheckbox;
  private TextView mItemLocationTextView;
  private TextView mItemDnsTextView;

  public ServerListAdapter(Context context, ArrayList<VpnServer> vpnServers) {
    mServerList = vpnServers;
    mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows, so an adapter built before the servers are loaded draws
    // nothing rather than failing.
    return mServerList == null ? 0 : mServerList.size();
  }

  @Override
  public Object getItem(int i) {
    return mServerList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup viewGroup) {
    View view = convertView;
    // The recycled row is reused when the list passes one in; a new row is inflated only when
    // convertView is null.
    if (view == null) {
      view = mLayoutInflater.inflate(R.layout.item, viewGroup, false);
    }

    VpnServer vpnServer = mServerList.get(i);
    mIsSelectedCheckbox = view.findViewById(R.id.server_item_checkbox);
    mItemLocationTextView = view.findViewById(R.id.server_item_location_textview);
    mItemDnsTextView = view.findViewById(R.id.server_item_dns_textview);

    initializeView(vpnServer);
    return view;
  }

  private void initializeView(VpnServer vpnServer) {
    // Country and city are joined with a single space, so country "Poland" and city "Warsaw"
    // become "Poland Warsaw".
    String location = vpnServer.getCountry() + " " + vpnServer.getCity();
    mIsSelectedCheckbox.setChecked(vpnServer.isSelected());
    mItemLocationTextView.setText(location);
    mItemDnsTextView.setText(vpnServer.getDnsAddress());
  }
}
