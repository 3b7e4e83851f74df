/*
 * Base fragment that, once destroyed, hands itself to the application's LeakCanary RefWatcher, so
 * that lingering references to it get reported.
 */
package pl.ixvovik.vpnmanager.fragments;

import android.support.v4.app.Fragment;

import com.squareup.leakcanary.RefWatcher;

import pl.ixvovik.vpnmanager.SmartDNSProxyApplication;

public class BaseFragment extends Fragment {

  @Override
  public void onDestroy() {
    super.onDestroy();

    RefWatcher refWatcher = SmartDNSProxyApplication.getRefWatcher(getContext());
    refWatcher.watch(this);
  }
}
