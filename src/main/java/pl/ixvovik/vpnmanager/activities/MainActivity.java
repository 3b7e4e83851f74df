/*
 * Runs the app's main screen. On creation it starts a background credential check, loads the
 * cached VPN server list, and either sends an incomplete session to the splash screen or downloads
 * a fresh server CSV and builds the tabbed UI. A download that is written to disk is parsed and
 * saved only when its last-modified header is newer than the stored timestamp. The new list then
 * goes to the settings fragment. Launching a VPN copies the in-memory credentials into the chosen
 * profile, saves it through ProfileManager, and starts LaunchOpenVpn with the profile's UUID and
 * name.
 */
package pl.ixvovik.vpnmanager.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.adapters.MyFragmentPagerAdapter;
import pl.ixvovik.vpnmanager.api.CSVDownloadClient;
import pl.ixvovik.vpnmanager.config.Config;
import pl.ixvovik.vpnmanager.fragments.ConnectionFragment;
import pl.ixvovik.vpnmanager.fragments.SettingsFragment;
import pl.ixvovik.vpnmanager.fragments.dialogs.AccountDisabledDialog;
import pl.ixvovik.vpnmanager.interfaces.Credentials;
import pl.ixvovik.vpnmanager.interfaces.ServerList;
import pl.ixvovik.vpnmanager.services.auth.AuthResponse;
import pl.ixvovik.vpnmanager.services.auth.AuthService;
import pl.ixvovik.vpnmanager.utils.CSVServerParser;
import pl.ixvovik.vpnmanager.utils.ServersHelper;
import pl.ixvovik.vpnmanager.utils.VpnProfileUtil;
import pl.ixvovik.vpnmanager.vpn.VpnServer;
import pl.ixvovik.vpnmanager.vpn.openvpn.BuildConfig;
import pl.ixvovik.vpnmanager.vpn.openvpn.LaunchOpenVpn;
import pl.ixvovik.vpnmanager.vpn.openvpn.OpenVpnProfile;
import pl.ixvovik.vpnmanager.vpn.openvpn.ProfileManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements Credentials and ServerList; username and password are set only through setCredentials
 * and are read by startLaunchVpnActivity when a profile is launched.
 */
public class MainActivity extends BaseActivity implements Credentials,
        ServerList {

    public String username;
    public String password;
    /**
     * Filled from persistence in onCreate and retrieveServers, and replaced by updateServerList
     * after a newer download; null or empty counts as an incomplete session.
     */
    public ArrayList<VpnServer> mVpnServers;
    /**
     * Both fragments are created with the activity, so the same settingsFragment instance receives
     * every server list handed out here.
     */
    public SettingsFragment settingsFragment = new SettingsFragment();
    public ConnectionFragment connectionFragment = new ConnectionFragment();
    /**
     * Back presses pop the fragment back stack only while it holds more than this many entries;
     * the last entry stays, and back then falls through to default handling.
     */
    private static final int STACK_OFFSET = 1;
    private String mLastShowedFragment = "";
    private TabLayout mTabLayout;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ProgressDialog mProgressDialog;
    /**
     * Kept so onStop can cancel the in-flight download; the callback checks for cancellation
     * before writing anything.
     */
    private Call<ResponseBody> call;
    /**
     * Destination of the downloaded CSV, later read by updateServerList.
     */
    private File file;
    private VpnProfilePersistence profilePersistence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started only in non-debug builds.
        if (!BuildConfig.DEBUG) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.activity_main);

        // Persistence must exist before checkCredentials and isSessionIncomplete read stored
        // credentials from it.
        if (profilePersistence == null)
            profilePersistence = new VpnProfilePersistence(this);

        // The check runs asynchronously; its result reaches the main thread later, after the rest
        // of onCreate has finished.
        checkCredentials();

        mProgressDialog = new ProgressDialog(this);
        mVpnServers = profilePersistence.retrieveVpnServerList();

        // An incomplete session clears stored credentials and moves to the splash screen; no
        // download is started and no tabs are built, so mTabLayout stays null.
        if (isSessionIncomplete()) {
            profilePersistence.removeCredentials();
            showSplashActivity();
        } else {
            // Enqueued before the UI is built; a newer list replaces the cached one only when the
            // response arrives.
            downloadCSVFile();

            // Gives the settings tab the cached list so it has servers before any download
            // completes.
            settingsFragment.setVpnServers(mVpnServers);

            final ViewPager viewPager = findViewById(R.id.viewpager);
            if (viewPager != null) {
                MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this);
                viewPager.setAdapter(myFragmentPagerAdapter);
            }

            mTabLayout = findViewById(R.id.sliding_tabs);
            if (mTabLayout != null) {
                mTabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void startLaunchVpnActivity(OpenVpnProfile activeProfile) {
        // Credentials go into the profile before it is saved, so the stored profile carries the
        // current username and password.
        activeProfile.setCredentials(username, password);
        addProfile(activeProfile);
        Intent intent = new Intent(MainActivity.this, LaunchOpenVpn.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("shortcutProfileUUID", activeProfile.getUUID().toString());
        intent.putExtra("shortcutProfileName", activeProfile.getName());
        startActivity(intent);
    }

    /**
     * Adds the profile to the manager, persists the profile itself, then persists the manager's
     * profile list.
     */
    private void addProfile(OpenVpnProfile activeProfile) {
        ProfileManager profileManager = ProfileManager.getInstance(MainActivity.this);
        profileManager.addProfile(activeProfile);
        profileManager.saveProfile(MainActivity.this, activeProfile);
        profileManager.saveProfileList(MainActivity.this);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > STACK_OFFSET) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void showLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the visible fragment tag, credentials and server list under fixed keys.
        savedInstanceState.putString("LAST FRAGMENT STATE", mLastShowedFragment);
        savedInstanceState.putString("USERNAME", username);
        savedInstanceState.putString("PASSWORD", password);
        savedInstanceState.putParcelableArrayList("SERVER LIST", mVpnServers);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected void onStart() {
        // Reloads the list from persistence only when it is null, so a list already in memory is
        // kept.
        retrieveServers();
        super.onStart();
    }

    @Override
    protected void onResume() {
        retrieveServers();

        if (profilePersistence == null)
            profilePersistence = new VpnProfilePersistence(this);
        super.onResume();
    }

    public void showSettingsTab(boolean showMessage) {
        // The settings tab sits at index 1; when mTabLayout is null, as on the incomplete-session
        // path, the NullPointerException is caught and only printed.
        final int SETTINGS_INDEX = 1;
        try {
            mTabLayout.getTabAt(SETTINGS_INDEX).select();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (showMessage) {
            Toast.makeText(this, "Save your credentials", Toast.LENGTH_LONG).show();
        }
    }

    public void updateServerList(File file, long fileModificationTime) {
        // Parses only a strictly newer file: with a stored time of 1000 and a header time of 2000
        // the list is replaced and saved, while a header time of 1000 skips it.
        if (profilePersistence != null
                && profilePersistence.getServerListLastModifyTime() < fileModificationTime) {
            ArrayList<VpnServer> servers = CSVServerParser.parseServers(file, false);


            // If parsing returns null, the old list and old timestamp stay, so the next newer
            // download is parsed again.
            if (servers != null) {
                mVpnServers = servers;
                settingsFragment.setVpnServers(mVpnServers);

                if (mVpnServers != null) {
                    profilePersistence.saveVpnServers(mVpnServers, fileModificationTime);
                }
            }
        }
    }

    private void retrieveServers() {
        if (mVpnServers == null) {
            mVpnServers = profilePersistence.retrieveVpnServerList();
        }
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    private void downloadCSVFile() {
        File path = this.getFilesDir();
        if (path != null) {
            // The CSV is written under the app's private files directory with a fixed name.
            file = new File(path.toString() + "/vpn_servers.csv");

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Config.SERVER_LIST_URL)
                    .build();

            CSVDownloadClient fileDownloadClient = retrofit.create(CSVDownloadClient.class);
            call = fileDownloadClient.downloadCSVFile();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A call cancelled in onStop is ignored here, so nothing is written to disk
                    // after the activity stops.
                    if (call != null && !call.isCanceled()) {
                        // The body is written only for a successful response; success is also
                        // false when writing to disk fails.
                        boolean success = response.isSuccessful()
                                && ServersHelper.writeResponseBodyToDisk(response.body(), MainActivity.this.file);
                        if (success) {
                            // Without a last-modified header the file is still written, but the
                            // server list is not updated.
                            boolean containsLastModifiedHeader = response.headers().names().contains("last-modified");
                            if (containsLastModifiedHeader) {
                                long lastModifiedTime = VpnProfileUtil.getTimeStampFromDateString(response.headers().get("last-modified"));
                                updateServerList(MainActivity.this.file, lastModifiedTime);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failures are only logged, and the cached server list stays in use.
                    Log.e("VPN Manager", t == null ? "Null throwable response" : t.getMessage());
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // prevent changing orientation from portrait to landscape and vice versa
        super.onConfigurationChanged(newConfig);
        // Forces portrait after every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void showSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // Finishing removes this activity, so back from the splash screen does not return here.
        finish();
    }

    private boolean isSessionIncomplete() {
        // Returns false when persistence is null. Otherwise it returns true when the cached list
        // is null or empty, the stored username or password is empty, or the credentials are not
        // marked validated.
        boolean result = false;

        if (profilePersistence != null) {
            if (mVpnServers == null
                    || !(mVpnServers.size() > 0)
                    || !(profilePersistence.getUsername().length() > 0)
                    || !(profilePersistence.getPassword().length() > 0)
                    || !profilePersistence.areCredentialsValidated()) {
                result = true;
            }
        }

        return result;
    }

    private void checkCredentials() {
        String username = profilePersistence.getUsername();
        String password = profilePersistence.getPassword();

        AuthService authService = new AuthService();

        // The request runs on the computation scheduler and its result is delivered on the main
        // thread. The subscription is added to compositeDisposable, so clear() in onDestroy drops
        // it if it is still pending.
        compositeDisposable.add(
                authService.checkCredentials(username, password)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<AuthResponse>() {
                                    @Override
                                    public void accept(AuthResponse authResponse) throws Exception {
                                        // Nothing to do on success
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Only an HTTP 401 shows the dialog; other HTTP codes and
                                        // other errors are ignored.
                                        if (throwable != null && throwable instanceof HttpException) {
                                            HttpException exception = (HttpException) throwable;
                                            if (exception.code() == 401) {
                                                showAccountDisabledAlert();
                                            }
                                        }
                                    }
                                }
                        )
        );
    }

    private void showAccountDisabledAlert() {
        // Shown through the platform fragment manager under a fixed tag.
        AccountDisabledDialog accountDisabledDialog = new AccountDisabledDialog();
        accountDisabledDialog.show(getFragmentManager(), "AccountDisabledDialog");
    }
}
