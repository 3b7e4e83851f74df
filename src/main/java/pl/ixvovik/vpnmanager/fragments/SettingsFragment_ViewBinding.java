/*
 * Connects SettingsFragment's annotated view fields and its logout handler to the views of the
 * inflated layout, and undoes this on unbind. The constructor fills the four fields and puts a
 * debounced click listener on the logout button. unbind clears the same fields and listener, and
 * it may run only once.
 */
package pl.ixvovik.vpnmanager.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ixvovik.vpnmanager.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View logoutButton;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so
    // fragment_settings must contain all five views.
    target.mAutoLaunch = Utils.findRequiredViewAsType(source, R.id.settings_autolaunch_switch, "field 'mAutoLaunch'", Switch.class);
    target.mInternetKillSwitch = Utils.findRequiredViewAsType(source, R.id.settings_internet_kill_switch_switch, "field 'mInternetKillSwitch'", Switch.class);
    target.mAutoReconnect = Utils.findRequiredViewAsType(source, R.id.settings_autoreconnect_switch, "field 'mAutoReconnect'", Switch.class);
    target.mProtocolsSpinner = Utils.findRequiredViewAsType(source, R.id.settings_protocols, "field 'mProtocolsSpinner'", Spinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.settings_logout_button, "method 'logoutButtonPressed'");
    logoutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.logoutButtonPressed(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutoLaunch = null;
    target.mInternetKillSwitch = null;
    target.mAutoReconnect = null;
    target.mProtocolsSpinner = null;

    logoutButton.setOnClickListener(null);
    logoutButton = null;
  }
}
