/*
 * Wires ConnectionFragment to its inflated layout. The constructor finds each required view, fails
 * through Utils when a view is absent or of the wrong type, stores it in the fragment's fields,
 * and routes clicks on the status image to connectImagePressed. unbind reverses this by nulling
 * those fields and the click listener.
 */
package pl.ixvovik.vpnmanager.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ixvovik.vpnmanager.R;

public class ConnectionFragment_ViewBinding implements Unbinder {
  private ConnectionFragment target;

  /**
   * The status image is kept here so unbind can detach the click listener even after the
   * fragment's own field has been nulled.
   */
  private View vpnStatusImageView;

  @UiThread
  public ConnectionFragment_ViewBinding(final ConnectionFragment target, View source) {
    this.target = target;

    View view;
    target.isVpnEnabledText = Utils.findRequiredViewAsType(source, R.id
            .connection_smart_dns_on_off_text,
        "field 'isVpnEnabledText'", TextView.class);
    target.vpnConnectionStatus = Utils.findRequiredViewAsType(source, R.id
            .connection_smart_dns_status_text,
        "field 'vpnConnectionStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.connection_vpn_status_image,
        "field 'vpnStatusImage' and method 'connectImagePressed'");
    target.vpnStatusImage = Utils.castView(view, R.id.connection_vpn_status_image,
            "field 'vpnStatusImage'",
        ImageView.class);
    vpnStatusImageView = view;
    // The debouncing listener drops repeated clicks that arrive before the previous one has been
    // handled, so a double tap cannot toggle the VPN twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.connectImagePressed(clickedView);
      }
    });
    target.connectionCountry = Utils.findRequiredViewAsType(source, R.id.connection_country_spinner,
        "field 'connectionCountry'", Spinner.class);
    target.connectionServer = Utils.findRequiredViewAsType(source, R.id.connection_server_spinner,
        "field 'connectionServer'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of running twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.isVpnEnabledText = null;
    target.vpnConnectionStatus = null;
    target.vpnStatusImage = null;
    target.connectionCountry = null;
    target.connectionServer = null;

    vpnStatusImageView.setOnClickListener(null);
    vpnStatusImageView = null;
  }
}
