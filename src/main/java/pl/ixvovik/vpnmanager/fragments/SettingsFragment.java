/*
 * Shows and saves the user's VPN settings: three switches, a protocol spinner and a logout button.
 * onCreateView binds the views, builds a VpnProfilePersistence, attaches the switch listeners and
 * then restores saved values, so every later toggle is written straight back to persistence. The
 * kill switch and auto reconnect switches exclude each other: checking one unchecks the other, and
 * that change is saved too. The protocol spinner is filled separately by
 * initializeProtocolsSpinner, which reads the server list from the attached MainActivity or, if
 * that has none, from persistence. Most methods read mActivity, so onAttach must have run first.
 */
package pl.ixvovik.vpnmanager.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.activities.MainActivity;
import pl.ixvovik.vpnmanager.models.VPNProtocol;
import pl.ixvovik.vpnmanager.utils.DialogUtil;
import pl.ixvovik.vpnmanager.utils.SpinnerUtil;
import pl.ixvovik.vpnmanager.vpn.Settings;
import pl.ixvovik.vpnmanager.vpn.VpnServer;
import pl.ixvovik.vpnmanager.vpn.openvpn.VpnStatus;

public class SettingsFragment extends BaseFragment {

    private MainActivity mActivity;
    private VpnProfilePersistence mVpnProfilePersistence;
    /**
     * Protocols of the chosen server. The spinner position is used directly as an index into this
     * list, so it must stay in step with mProtocolsNames.
     */
    private ArrayList<VPNProtocol> mProtocols;
    private String[] mProtocolsNames;
    /**
     * While this is false, the kill switch alert is suppressed, so restoring a saved enabled value
     * does not show the dialog.
     */
    private boolean internetKillSwitchInitialized = false;
    private ArrayList<VpnServer> mVpnServers;
    private Unbinder unbinder;

    @BindView(R.id.settings_autolaunch_switch)
    Switch mAutoLaunch;

    @BindView(R.id.settings_internet_kill_switch_switch)
    Switch mInternetKillSwitch;

    @BindView(R.id.settings_autoreconnect_switch)
    Switch mAutoReconnect;

    @BindView(R.id.settings_protocols)
    Spinner mProtocolsSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Takes the activity's list only if setVpnServers has not already supplied one; this reads
        // mActivity, so it needs onAttach to have run.
        if( mVpnServers == null && mActivity.mVpnServers != null ){
            mVpnServers = mActivity.mVpnServers;
        }

        mVpnProfilePersistence = new VpnProfilePersistence(getContext());
        // Listeners go on before values are restored, so the restore passes through them: each
        // restored value is saved again, and the mutual exclusion applies to the saved state.
        initUIElements();
        restoreSettingsValues();

        return view;
    }


    public void setVpnServers(ArrayList<VpnServer> vpnServers) {
        mVpnServers = vpnServers;
    }



    private void initUIElements(){

        mInternetKillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ){       //turn off auto reconnect after enabling kill switch
                    mAutoReconnect.setChecked(false);

                    // During restoreSettingsValues the flag is false, so only a later check shows
                    // the WiFi-only alert.
                    if( internetKillSwitchInitialized) {
                        DialogUtil.showAlert(mActivity, "Internet kill switch", "This functionality only affects your WiFi connection!");
                    }
                }

                internetKillSwitchInitialized = true;
                mVpnProfilePersistence.setInternetKillSwitchEnabled(isChecked);
            }
        });

        mAutoReconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {   //turn off kill switch after enabling auto reconnect
                    mInternetKillSwitch.setChecked(false);
                }
                mVpnProfilePersistence.setAutoReconnectEnabled(isChecked);
            }
        });

        mAutoLaunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mVpnProfilePersistence.setAutoLaunchEnabled(isChecked);
            }
        });
    }


    @OnClick(R.id.settings_logout_button)
    public void logoutButtonPressed(View view) {
        // Logout is refused while the last recorded state reads connected in any letter case.
        // Otherwise the stored credentials are removed and, if the fragment is attached, the
        // activity moves to the splash screen.
        if (VpnStatus.getmLaststate().toLowerCase().equals("connected")) {
            DialogUtil.showAlert(mActivity, "Logout", "You can't log out when VPN is connected.");
        }
        else {
            mVpnProfilePersistence.removeCredentials();
            if( mActivity != null ){
                mActivity.showSplashActivity();
            }
        }
    }




    /**
     * Fills the spinner for the server whose DNS address equals serverName, which must not be
     * null. It selects protocolDescription, or the first name when that is null or empty. An empty
     * name or no server list gives the single entry AUTO. If the server is not found or has no
     * protocols, the previous names are kept, and if there are none the spinner is left unchanged.
     */
    public void initializeProtocolsSpinner(String serverName, String protocolDescription){
        if( mActivity != null ){
            ArrayList<VpnServer> vpnServers = mActivity.mVpnServers;

            if( vpnServers == null ){
                vpnServers = mVpnProfilePersistence.retrieveVpnServerList();
            }

            if( serverName.equals("") || vpnServers == null ){
                mProtocolsNames = new String[]{ "AUTO" };
            }
            else {
                VpnServer vpnServer = SpinnerUtil.getServerByDNSAddress(vpnServers, serverName);

                if (vpnServer != null && vpnServer.getProtocols().size() > 0 ) {
                    mProtocols = vpnServer.getProtocols();
                    mProtocolsNames = SpinnerUtil.getProtocolsNames(mProtocols);
                }
            }

            if( mProtocolsNames != null && mProtocolsNames.length > 0 ) {
                String defaultProtocol = (protocolDescription == null || protocolDescription.length() == 0) ? mProtocolsNames[0] : protocolDescription;
                initializeSpinner(mProtocolsSpinner, mProtocolsNames, defaultProtocol);
                setOnProtocolChangeListener();
            }
        }
    }


    private void setOnProtocolChangeListener() {
        mProtocolsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the position has no matching protocol, for example the single AUTO entry
                // while mProtocols is still null, an AUTO protocol with value 0 is saved.
                if( mProtocols != null && mProtocols.size() > position ) {
                    mVpnProfilePersistence.saveProtocol(mProtocols.get(position));
                }
                else {
                    mVpnProfilePersistence.saveProtocol(new VPNProtocol("AUTO", "0"));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("VPN Manager", "No protocol selected");
            }
        });
    }


    private void initializeSpinner(Spinner spinner, String[] values, String value){
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>( getContext(), R.layout.support_simple_spinner_dropdown_item, values );
        spinner.setAdapter(spinnerAdapter);
        // ArrayAdapter.getPosition returns -1 when value is not among the names.
        int position = spinnerAdapter.getPosition(value);
        spinner.setSelection(position);
    }


    /**
     * Applies saved settings with the kill switch alert suppressed. Order matters: if kill switch
     * and auto reconnect were both saved as on, checking auto reconnect last unchecks the kill
     * switch through its listener, so auto reconnect wins.
     */
    private void restoreSettingsValues(){
        final VpnProfilePersistence vpnProfilePersistence = new VpnProfilePersistence(getContext());
        Settings settings = vpnProfilePersistence.getVpnSettings();

        mAutoLaunch.setChecked(settings.isAutoLaunch());
        internetKillSwitchInitialized = false;
        mInternetKillSwitch.setChecked(settings.isInternetKillSwitch());
        mAutoReconnect.setChecked(settings.isAutoReconnect());
        internetKillSwitchInitialized = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the switch and spinner fields are null, so nothing may touch them once
        // the view is destroyed.
        unbinder.unbind();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException if the host is not a MainActivity. The Context
        // overload below assigns only when the type matches.
        mActivity = (MainActivity) activity;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if( context instanceof MainActivity ) {
            mActivity = (MainActivity) context;
        }
    }
}
