/*
 * Drives the connection tab. Two linked spinners pick a country and then one of that country's
 * servers, and a status image toggles the VPN on or off. Picking a server makes the settings
 * fragment rebuild its protocol spinner for that server. The status text and image are repainted
 * by a runnable posted on a handler, both when the view is created and on every VpnStatus state
 * change. The listener and any pending posts are removed in onDestroyView.
 */
package pl.ixvovik.vpnmanager.fragments;

import static pl.ixvovik.vpnmanager.config.Config.DEFAULT_SERVER_DNS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.SmartDNSProxyApplication;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.activities.MainActivity;
import pl.ixvovik.vpnmanager.adapters.CountryAdapter;
import pl.ixvovik.vpnmanager.adapters.ServerSpinnerAdapter;
import pl.ixvovik.vpnmanager.utils.MobileConnection;
import pl.ixvovik.vpnmanager.utils.SpinnerUtil;
import pl.ixvovik.vpnmanager.utils.VpnProfileUtil;
import pl.ixvovik.vpnmanager.vpn.Settings;
import pl.ixvovik.vpnmanager.vpn.VpnServer;
import pl.ixvovik.vpnmanager.vpn.openvpn.DisconnectVpn;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;
import pl.ixvovik.vpnmanager.vpn.openvpn.VpnState;
import pl.ixvovik.vpnmanager.vpn.openvpn.VpnStatus;

public class ConnectionFragment extends BaseFragment implements VpnStatus.StateListener {

  @BindView(R.id.connection_smart_dns_on_off_text)
  TextView isVpnEnabledText;
  @BindView(R.id.connection_smart_dns_status_text)
  TextView vpnConnectionStatus;
  @BindView(R.id.connection_vpn_status_image)
  ImageView vpnStatusImage;
  @BindView(R.id.connection_country_spinner)
  Spinner connectionCountry;
  @BindView(R.id.connection_server_spinner)
  Spinner connectionServer;

  private MainActivity mActivity;
  private ArrayList<VpnServer> mServers;
  private String[] mCountries;
  private String mLastServerDns;
  private Unbinder unbinder;
  private Handler handler = new Handler();
  /**
   * Reads the last VPN state string and repaints all three status widgets from it. Because
   * VpnStatus callbacks post it through the handler, the views are updated on the handler's looper
   * rather than on the caller's thread.
   */
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      String connectionStatus = VpnStatus.getmLaststate();
      // Only the exact state "CONNECTED" counts as on. Every other state, including intermediate
      // ones, shows the OFF text.
      boolean isVpnConnected = connectionStatus.equals("CONNECTED");
      setConnectionStateString(isVpnConnected);
      setConnectionStatus(connectionStatus);
      setStatusImage(connectionStatus);
    }
  };

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_connection, container, false);
    // Binding must come first, because the spinner setup below uses the bound spinners.
    this.unbinder = ButterKnife.bind(this, view);

    // The order matters. The countries spinner fills mCountries and mServers, which
    // refreshSpinnerState needs to find positions. The listeners are registered before
    // refreshSpinnerState so that its selections reach them.
    initializeCountriesSpinner();
    initializeUIListeners();
    refreshSpinnerState();

    // The fragment stays registered until onDestroyView, and the immediate post paints the current
    // state without waiting for a change.
    VpnStatus.addStateListener(this);
    handler.post(runnable);
    return view;
  }

  /**
   * Restores both spinners to the last used server, or to DEFAULT_SERVER_DNS when none is saved.
   * It does nothing until onAttach has set mActivity.
   */
  public void refreshSpinnerState() {
    if (mActivity != null) {
      String lastUsedDns = getLastUsedServerDns();
      String serverDnsName;
      if (lastUsedDns == null || lastUsedDns.isEmpty()) {
        serverDnsName = DEFAULT_SERVER_DNS;
      } else {
        serverDnsName = lastUsedDns;
      }
      // The name is stored so that later rebuilds of the server spinner, after a country change,
      // reselect the same server.
      mLastServerDns = serverDnsName;

      String countryName = getCountryByServerName(mActivity.mVpnServers, serverDnsName);
      int countryPosition = SpinnerUtil.getElementPositionByName(countryName, mCountries);
      connectionCountry.setSelection(countryPosition);
      int serverPosition = SpinnerUtil.getServerPositionByName(serverDnsName, mServers);
      connectionServer.setSelection(serverPosition);
    }
  }

  /**
   * Returns the country of the last server whose DNS address matches, because the loop does not
   * stop at the first match. With no match it falls back to the first server's country, and with
   * an empty list it returns "". Example: for servers [a: Poland, b: Germany], b's DNS gives
   * Germany and an unknown name gives Poland.
   */
  private String getCountryByServerName(ArrayList<VpnServer> vpnServers, String serverName) {
    String country = "";
    for (VpnServer server : vpnServers) {
      if (server.getDnsAddress().equals(serverName)) {
        country = server.getCountry();
      }
    }

    if (country.equals("") && vpnServers.size() > 0) {
      country = vpnServers.get(0).getCountry();
    }

    return country;
  }

  /**
   * The saved profile's server name may be null or empty; refreshSpinnerState treats both as "no
   * saved server".
   */
  private String getLastUsedServerDns() {
    VpnProfilePersistence vpnProfilePersistence = new VpnProfilePersistence(mActivity);
    OpenVpnProfile openVpnProfile = vpnProfilePersistence.retrieveLastUsedVpnProfile();
    return openVpnProfile.mServerName;
  }

  private void initializeUIListeners() {
    // The country is read from the selected row's text rather than from the position, and the
    // server spinner is rebuilt for that country.
    connectionCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View countryView = connectionCountry.getSelectedView();
        if (countryView != null) {
          TextView countryText = countryView.findViewById(R.id.spinner_country_text);
          if (countryText.getText() != null) {
            initializeServerAddressSpinner(countryText.getText().toString());
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // The selected row's DNS text identifies the server. It is paired with the saved protocol
    // description so the settings fragment can rebuild its protocol choices for that server.
    connectionServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View serverView = connectionServer.getSelectedView();
        if (serverView != null) {
          TextView dnsTextView = serverView.findViewById(R.id.server_spinner_dns);
          String serverDNS = dnsTextView.getText().toString();
          String protocolDescription = getLastConnectedProtocolDescription();
          mActivity.settingsFragment.initializeProtocolsSpinner(serverDNS, protocolDescription);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Only "CONNECTED" stops the VPN. Any other state, including intermediate ones, starts a new
   * connection.
   */
  @OnClick(R.id.connection_vpn_status_image)
  public void connectImagePressed(View view) {
    if (VpnStatus.getmLaststate().equals("CONNECTED")) {
      stopVpnConnection();
    } else {
      connectToVpn();
    }
  }

  /**
   * Without network, Wi-Fi is switched on, but isNetworkAvailable stays false for this attempt.
   * Unless credentials are missing, the user then gets the toast and must tap again.
   */
  private void connectToVpn() {
    boolean canVpnBeStarted;
    boolean isNetworkAvailable = MobileConnection.isNetworkAvailable(getContext());
    if (!isNetworkAvailable) {
      MobileConnection.setWifiEnabled(true, getContext());
    }

    VpnServer selectedServer = getSelectedServer();
    VpnProfilePersistence vpnProfilePersistence = new VpnProfilePersistence(getContext());
    Settings settings = vpnProfilePersistence.getVpnSettings();
    boolean areLoginAndPasswordProvided;
    // Credentials count as provided only when both the username and the password are non-null and
    // non-empty.
    if (settings != null && settings.getUsername() != null && !settings.getUsername().equals("")
        && settings.getPassword() != null && !settings.getPassword().equals("")) {
      areLoginAndPasswordProvided = true;
    } else {
      areLoginAndPasswordProvided = false;
    }

    if (selectedServer != null && mActivity != null && isNetworkAvailable && settings != null) {
      canVpnBeStarted = true;
    } else {
      canVpnBeStarted = false;
    }

    // Missing credentials take priority. The settings tab opens even when the server or the
    // network is also missing, and the toast appears only once credentials exist.
    if (!areLoginAndPasswordProvided && mActivity != null) {
      mActivity.showSettingsTab(true);
    } else if (canVpnBeStarted) {
      OpenVpnProfile openVpnProfile = VpnProfileUtil.createOpenVpnProfile(selectedServer, settings);
      String username = settings.getUsername();
      String password = settings.getPassword();
      boolean isNullOrEmpty = username.equals("") || password.equals("");
      if (!isNullOrEmpty) {
        mActivity.username = username;
        mActivity.password = password;
      }

      // The profile is saved after launch, so a later refreshSpinnerState reselects this server.
      mActivity.startLaunchVpnActivity(openVpnProfile);
      vpnProfilePersistence.saveLastUsedVpnProfile(openVpnProfile);
    } else {
      Toast.makeText(mActivity, "Select server or connect to network", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Returns the first server whose DNS equals the spinner's selected DNS text. With nothing
   * selected, the DNS name is null, equals(null) is false for every server, and the result is
   * null.
   */
  private VpnServer getSelectedServer() {
    VpnServer selectedServer = null;
    for (VpnServer vpnServer : mActivity.mVpnServers) {
      if (vpnServer.getDnsAddress().equals(getDnsNameFromSpinner())) {
        selectedServer = vpnServer;
        break;
      }
    }

    return selectedServer;
  }

  private String getDnsNameFromSpinner() {
    String dnsName;
    View serverView = connectionServer.getSelectedView();
    if (serverView == null) {
      dnsName = null;
    } else {
      TextView dns = serverView.findViewById(R.id.server_spinner_dns);
      dnsName = dns.getText().toString();
    }
    return dnsName;
  }

  /**
   * Both overloads set mActivity. The deprecated Activity overload casts without a check, while
   * the Context overload casts only after an instanceof test.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = (MainActivity) activity;
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof MainActivity) {
      mActivity = (MainActivity) context;
    }
  }

  /**
   * mCountries must have at least one entry, because the server spinner is first built for
   * mCountries[0].
   */
  private void initializeCountriesSpinner() {
    mCountries = SpinnerUtil.getCountryNamesFromList(mActivity.mVpnServers);
    CountryAdapter countryAdapter = new CountryAdapter(getContext(), mCountries);
    connectionCountry.setAdapter(countryAdapter);

    initializeServerAddressSpinner(mCountries[0]);
  }

  /**
   * The list is rebuilt for the country, and the spinner then tries to reselect mLastServerDns. On
   * the first build from onCreateView that field is still null unless an earlier view set it.
   */
  private void initializeServerAddressSpinner(String country) {
    mServers = SpinnerUtil.getServersListByCountries(mActivity.mVpnServers, country);
    ServerSpinnerAdapter serverSpinnerAdapter = new ServerSpinnerAdapter(getContext(), mServers);
    connectionServer.setAdapter(serverSpinnerAdapter);
    connectionServer.setSelection(SpinnerUtil.getServerPositionByName(mLastServerDns, mServers));
  }

  private void initializeSpinner(Spinner spinner, String[] values, String defaultValue) {
    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout
        .support_simple_spinner_dropdown_item, values);
    spinner.setAdapter(spinnerAdapter);
    int position = spinnerAdapter.getPosition(defaultValue);
    spinner.setSelection(position);
  }

  /**
   * With the kill switch enabled, a manual stop also disables networking through MobileConnection
   * and turns auto-reconnect off.
   */
  private void stopVpnConnection() {
    Intent intent = new Intent(mActivity, DisconnectVpn.class);
    VpnState.getInstance().setWasStopServiceButtonPressed(true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);

    VpnProfilePersistence vpnProfilePersistence = new VpnProfilePersistence(mActivity);
    boolean isInternetKillSwitchEnabled = vpnProfilePersistence.isInternetKillSwitchEnabled();
    if (isInternetKillSwitchEnabled) {
      MobileConnection.setNetworkEnabled(false, mActivity);
      vpnProfilePersistence.setAutoReconnectEnabled(false);
    }
  }

  /**
   * The views are null before binding and after unbind, so each status setter checks before it
   * writes.
   */
  public void setConnectionStateString(boolean isConnectionOn) {
    String statusText = (isConnectionOn) ? "Encrypted VPN is turned ON" :
        "Encrypted VPN is turned OFF";
    if (isVpnEnabledText != null) {
      isVpnEnabledText.setText(statusText);
    }
  }

  public void setConnectionStatus(String status) {
    if (vpnConnectionStatus != null) {
      // "NOPROCESS" is shown as "DISCONNECTED", and every other state is shown verbatim.
      if (status.equals("NOPROCESS")) {
        status = "DISCONNECTED";
      }
      vpnConnectionStatus.setText(status);
    }
  }

  /**
   * The image is cleared first. The isAdded check stops getResources being called on a detached
   * fragment, where it would throw. "AUTH_FAILED" and "NONETWORK" share the not-connected image,
   * and every other state shows the turn-on button.
   */
  private void setStatusImage(String status) {
    if (vpnStatusImage != null) {
      vpnStatusImage.setImageDrawable(null);
    }

    if (isAdded()) {
      switch (status) {
        case "CONNECTED":
          vpnStatusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
              R.drawable.button_turn_off,
              null));
          break;
        case "AUTH_FAILED":
        case "NONETWORK":
          vpnStatusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
              R.drawable.button_not_connected,
              null));
          break;
        default:
          vpnStatusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
              R.drawable.button_turn_on,
              null));
          break;

      }
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbind the views are null, so the listener and the queued runnable are removed here to
    // stop further repaints of a destroyed view.
    this.unbinder.unbind();

    VpnStatus.removeStateListener(this);
    handler.removeCallbacks(runnable);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The handler outlives the view and holds the runnable, so it is also watched for leaks.
    SmartDNSProxyApplication.getRefWatcher(getContext()).watch(handler);
  }

  @Override
  public void updateState(
      String state,
      String logmessage,
      int localizedResId,
      VpnStatus.ConnectionStatus level) {
    // The arguments are ignored, and the runnable rereads the last state itself.
    handler.post(runnable);
  }

  private String getLastConnectedProtocolDescription() {
    VpnProfilePersistence vpnProfilePersistence = new VpnProfilePersistence(mActivity);
    Settings settings = vpnProfilePersistence.getVpnSettings();
    // The description comes from the saved settings, not from the last used profile.
    return settings.getProtocol().getDescription();
  }
}
