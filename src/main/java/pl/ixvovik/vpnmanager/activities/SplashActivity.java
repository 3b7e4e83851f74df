/*
 * Acts as the entry screen: on creation it launches DisconnectVpn, then downloads a CSV server
 * list with Retrofit into the app's files directory, parses it and persists it with the response's
 * last-modified time. The button checks the typed username and password locally (non-empty, no
 * '@'), saves them, and then either re-downloads the list if none is loaded or sends the
 * credentials to AuthService on RxJava. A successful check marks the credentials as validated and
 * opens MainActivity, while HTTP error codes map to specific error dialogs. The pending download
 * is cancelled in onStop and the Rx subscriptions are cleared in onDestroy.
 */
package pl.ixvovik.vpnmanager.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.VpnProfilePersistence;
import pl.ixvovik.vpnmanager.api.CSVDownloadClient;
import pl.ixvovik.vpnmanager.config.Config;
import pl.ixvovik.vpnmanager.fragments.dialogs.AccountDisabledDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.CredentialsErrors;
import pl.ixvovik.vpnmanager.fragments.dialogs.InvalidCredentialsDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.InvalidUsernameDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.TechnicalErrorDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.WrongPasswordDialog;
import pl.ixvovik.vpnmanager.fragments.dialogs.WrongUsernameDialog;
import pl.ixvovik.vpnmanager.services.auth.AuthResponse;
import pl.ixvovik.vpnmanager.services.auth.AuthService;
import pl.ixvovik.vpnmanager.utils.CSVServerParser;
import pl.ixvovik.vpnmanager.utils.IntentUtil;
import pl.ixvovik.vpnmanager.utils.ServersHelper;
import pl.ixvovik.vpnmanager.utils.VpnProfileUtil;
import pl.ixvovik.vpnmanager.vpn.VpnServer;
import pl.ixvovik.vpnmanager.vpn.openvpn.DisconnectVpn;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult for the VPN consent screen and matched again
     * in onActivityResult.
     */
    private static final int START_VPN_PROFILE = 70;
    private Button mSplashButton;

    private ProgressDialog mProgressDialog;

    /**
     * Null until a download is parsed; the button checks it for a non-empty list to choose between
     * checking credentials and downloading again.
     */
    private ArrayList<VpnServer> mVpnServers;

    protected CompositeDisposable compositeDisposable;

    private TextInputEditText usernameInputEditText;

    private TextInputLayout usernameInputLayout;

    private TextInputEditText passwordInputEditText;

    private TextInputLayout passwordInputLayout;

    /**
     * Destination of the downloaded CSV; it stays null if getFilesDir returns null.
     */
    private File file;

    private Activity activity;

    /**
     * Held in a field so onStop can cancel an in-flight download; onResponse checks for
     * cancellation before using the result.
     */
    private Call<ResponseBody> call;

    private VpnProfilePersistence vpnProfilePersistence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        compositeDisposable = new CompositeDisposable();

        activity = this;

        vpnProfilePersistence = new VpnProfilePersistence(this);

        initUIElements();

        // Launched before the download starts, so the server list is fetched after the disconnect
        // activity has been requested.
        stopVPNService();

        File path = getFilesDir();
        if (path != null) {
            // Each download writes to this same path, so a new list replaces the previous file.
            file = new File(path.toString() + "/vpn_servers.csv");
        }

        downloadCSVFile();
    }

    private void downloadCSVFile() {
        // The dialog stays up until onDownloadComplete, error dialogs or navigation hide it.
        showLoadingDialog("Fetching servers...");
        Retrofit retrofit =
                new Retrofit.Builder().baseUrl(Config.SERVER_LIST_URL).build();

        CSVDownloadClient fileDownloadClient =
                retrofit.create(CSVDownloadClient.class);

        call = fileDownloadClient.downloadCSVFile();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Responses for a cancelled call are dropped, so nothing is parsed or persisted
                // after onStop has cancelled the request.
                if (call != null && !call.isCanceled()) {
                    // The && short-circuits, so the body is written to disk only for a successful
                    // HTTP status; a 404, for example, gives success false and leaves the old file
                    // untouched.
                    boolean success = response.isSuccessful()
                            && ServersHelper.writeResponseBodyToDisk(response.body(), file);
                    // Zero is what gets persisted when the download fails or the server sends no
                    // last-modified header.
                    long lastModifiedTime = 0;
                    if (success) {
                        // The list is parsed from the file just written, not from the response
                        // stream, which has already been consumed by the write.
                        mVpnServers = CSVServerParser.parseServers(file, false);
                        boolean containsLastModifiedHeader = response.headers().names()
                                .contains("last-modified");
                        if(containsLastModifiedHeader) {
                            lastModifiedTime = VpnProfileUtil
                                    .getTimeStampFromDateString(response.headers().get("last-modified"));
                        }
                    }
                    onDownloadComplete(success, lastModifiedTime);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The throwable may be null here, so a fixed text is logged in that case instead
                // of calling getMessage.
                Log.e("VPN Manager", t == null ? "Null throwable response" : t.getMessage());
                // On failure two toasts are queued: the generic one from onDownloadComplete and
                // the one below.
                onDownloadComplete(false, 0);
                Toast.makeText(activity, "Server list is unavailable", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initUIElements() {
        TextView clickHereHyperLink = findViewById(R.id.click_here_to_change_it);
        clickHereHyperLink.setMovementMethod(LinkMovementMethod.getInstance());
        mSplashButton = findViewById(R.id.splash_button);
        usernameInputLayout =
                findViewById(R.id.splash_username);
        usernameInputEditText =
                findViewById(R.id.splash_username_edit_text);
        passwordInputLayout =
                findViewById(R.id.splash_password);
        passwordInputEditText =
                findViewById(R.id.splash_password_edit_text);
        // Created once here; showLoadingDialog and hideLoadingDialog check for null before using
        // it.
        mProgressDialog = new ProgressDialog(this);
        setOnClickListener();
    }

    public void setOnClickListener() {
        mSplashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local validation and saving happen first; a blank field or an '@' in the
                // username stops the click here.
                if(saveCredentials()) {
                    // A list from any earlier successful download is enough to go on to the server
                    // credential check; otherwise the click only retries the download.
                    if(mVpnServers != null && mVpnServers.size() > 0) {
                        proceedToMainActivity();
                    } else {
                        downloadCSVFile();
                    }
                }
            }
        });
    }
    /**
     * Runs on every download outcome: it clears the loading dialog and re-enables the button, and
     * persists the list only when the write succeeded and parsing returned a non-null list.
     */
    private void onDownloadComplete(boolean success, long fileModificationTime) {
        hideLoadingDialog();
        mSplashButton.setEnabled(true);
        if (success && mVpnServers != null) {
            saveVpnServerList(fileModificationTime);
        } else {
            Toast.makeText(this, "Failed to load vpn servers", Toast.LENGTH_SHORT).show();
        }
    }


    public void showLoadingDialog(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Despite the name, this only starts the credential check; navigation happens later in
     * navigateToMainActivity once the server reports success.
     */
    private void proceedToMainActivity() {
        checkCredentials();
    }

    private void navigateToMainActivity() {
        // The validated flag is saved before MainActivity starts, and finish removes the splash
        // screen from the back stack.
        VpnProfilePersistence persistence = new VpnProfilePersistence(this);
        persistence.saveCredentialsAreValidated(true);
        hideLoadingDialog();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkCredentials() {
        // Trimmed in the same way as in saveCredentials, so the values sent to the server match
        // the ones stored.
        String editTextUsername = usernameInputEditText.getText().toString().trim();
        String editTextPassword = passwordInputEditText.getText().toString().trim();

        AuthService authService = new AuthService();

        showLoadingDialog("Validating credentials...");

        // The work runs on the computation scheduler and results come back on the main thread, so
        // the dialogs can be shown from the consumers; adding it to the composite lets onDestroy
        // dispose it.
        compositeDisposable.add(
                authService.checkCredentials(editTextUsername, editTextPassword)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AuthResponse>() {
                            @Override
                            public void accept(AuthResponse authResponse) throws Exception {
                                try {
                                    // The status is compared case-insensitively, so "Success"
                                    // passes; any other status, or a null status whose toLowerCase
                                    // throws, ends in the technical error dialog.
                                    if (authResponse.getStatus().toLowerCase().equals("success")) {
                                        navigateToMainActivity();
                                    } else {
                                         showErrorDialog(CredentialsErrors.TECHNICAL_ERROR);
                                    }
                                } catch (Exception e) {
                                    showErrorDialog(CredentialsErrors.TECHNICAL_ERROR);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Only Retrofit HTTP errors are mapped by code: 401 to account
                                // disabled, 404 to wrong username, 405 to wrong password; any
                                // other code or non-HTTP error, such as a timeout, shows the
                                // technical error dialog.
                                if(throwable != null && throwable instanceof HttpException) {
                                    HttpException exception = (HttpException)throwable;
                                    switch (exception.code()) {
                                        case 401:
                                           showErrorDialog(CredentialsErrors.ACCOUNT_DISABLED);
                                            break;
                                        case 404:
                                            showErrorDialog(CredentialsErrors.WRONG_USERNAME);
                                            break;
                                        case 405:
                                            showErrorDialog(CredentialsErrors.WRONG_PASSWORD);
                                            break;
                                        default:
                                            showErrorDialog(CredentialsErrors.TECHNICAL_ERROR);
                                            break;
                                    }
                                } else {
                                    showErrorDialog(CredentialsErrors.TECHNICAL_ERROR);
                                }
                            }
                        })
        );
    }

    /**
     * Starts the VPN consent prompt if needed, then requests any missing runtime permissions, and
     * returns true only when the server list is loaded and both the VPN and runtime permission
     * checks pass at the moment of return.
     */
    private boolean canVpnBeStarted() {
        if(!checkIfVpnPermissionIsGranted()) {
            askForVpnPermissionIfItIsNotGranted();
        }
        requestPermissionIfNeeded();
        return mVpnServers != null && checkIfVpnPermissionIsGranted() && checkPermissions();
    }

    public boolean checkIfVpnPermissionIsGranted() {
        // A null consent intent from IntentUtil is taken to mean VPN permission is already
        // granted.
        return IntentUtil.getVPNService(this) == null;
    }

    public void askForVpnPermissionIfItIsNotGranted() {
        Intent intent = IntentUtil.getVPNService(this);
        if (intent != null) {
            try {
                // The consent screen's result comes back through onActivityResult with request
                // code START_VPN_PROFILE.
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException e) {
                Log.e("VPN Manager", e.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted consent continues to the credential check; a cancelled one leaves the
        // user on this screen.
        if (requestCode == START_VPN_PROFILE && resultCode == Activity.RESULT_OK) {
            proceedToMainActivity();
        }
    }

    private boolean checkPermissions() {
        // All six permissions must be granted; a single denial makes the whole check false.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                        == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                        == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                        == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE)
                        == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionIfNeeded() {
        if (!checkPermissions()) {
            // All six are requested together, and the reply arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED},
                    Config.CHECK_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read and the request code isn't compared, so a reply
        // whose first entry is granted starts the credential check even if later entries were
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            proceedToMainActivity();
        }
    }

    private void saveVpnServerList(long fileModificationTime) {
        // This guards against a null list, since onDownloadComplete is the only caller and already
        // checks it.
        if (mVpnServers != null) {
            vpnProfilePersistence.saveVpnServers(mVpnServers, fileModificationTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity; clearing the
        // composite disposes a pending credential check so its consumers don't run afterwards.
        hideLoadingDialog();
        compositeDisposable.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change forces portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling makes onResponse skip its work; onFailure is still invoked by Retrofit for a
        // cancelled call, which leads to the failure toasts.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Credentials are persisted only after both fields pass validation, and they are trimmed
     * before saving.
     */
    private boolean saveCredentials() {
        boolean credentialsAreValid = validateCredentials();

        if (credentialsAreValid) {
            vpnProfilePersistence.saveUsername(usernameInputEditText.getText().toString().trim());
            vpnProfilePersistence.savePassword(passwordInputEditText.getText().toString().trim());
        }
        return credentialsAreValid;
    }

    private boolean validateCredentials() {
        // Both validators run before the results are combined, so an empty username and an empty
        // password show their field errors at the same time.
        boolean validUsername = validateUsername();
        boolean validPassword = validateField(passwordInputEditText,
                passwordInputLayout);
        return validUsername && validPassword;
    }

    private boolean validateField(TextInputEditText inputField,
                                  TextInputLayout inputFieldLayout) {
        // A missing field or text made only of whitespace counts as empty.
        boolean validField = inputField != null && inputField.getText().toString().trim().length() > 0;
        // Passing null clears an error left by an earlier failed attempt.
        inputFieldLayout.setError(validField ? null : "Field is required");
        return validField;
    }

    private boolean validateUsername() {
        boolean validField = validateField(usernameInputEditText, usernameInputLayout);
        // Emptiness is checked first, so an empty username shows only the field error and not the
        // dialog.
        if (!validField) return false;
        boolean containsAtMark = usernameInputEditText.getText().toString().trim()
                .contains("@");
        if (containsAtMark) {
            validField = false;
            InvalidUsernameDialog invalidUsernameDialog = new InvalidUsernameDialog();
            invalidUsernameDialog.show(getFragmentManager(), "Invalid Username");
        }
        return validField;
    }

    private void showInvalidCredentialsAlert(String someText) {
        // Shows the dialog and hides the loading dialog; the text argument is not passed to the
        // dialog.
        InvalidCredentialsDialog invalidCredentialsDialog = new InvalidCredentialsDialog();
        invalidCredentialsDialog.show(getFragmentManager(), "Invalid credentials");
        hideLoadingDialog();
    }

    private void showErrorDialog(CredentialsErrors error) {
        // Each error kind shows its own dialog; the default branch sends any other enum constant
        // to the technical error dialog.
        switch (error) {
            case WRONG_PASSWORD:
                showWrongPasswordAlert();
                break;

            case WRONG_USERNAME:
                showWrongUsernameAlert();
                break;

            case ACCOUNT_DISABLED:
                showAccountDisabledAlert();
                break;

            case TECHNICAL_ERROR:
                showTechnicalErrorAlert();
                break;

            default:
                showTechnicalErrorAlert();
                break;
        }
        // Every error path ends here, so the validation loading dialog is always dismissed after
        // an error dialog is shown.
        hideLoadingDialog();
    }

    private void showTechnicalErrorAlert() {
        TechnicalErrorDialog technicalErrorDialog = new TechnicalErrorDialog();
        technicalErrorDialog.show(getFragmentManager(), "TechnicalErrorDialog");
    }

    private void showWrongUsernameAlert() {
        WrongUsernameDialog wrongUsernameDialog = new WrongUsernameDialog();
        wrongUsernameDialog.show(getFragmentManager(), "WrongUsernameDialog");
    }

    private void showWrongPasswordAlert() {
        WrongPasswordDialog wrongPasswordDialog = new WrongPasswordDialog();
        wrongPasswordDialog.show(getFragmentManager(), "WrongPass");
    }

    private void showAccountDisabledAlert() {
        AccountDisabledDialog accountDisabledDialog = new AccountDisabledDialog();
        accountDisabledDialog.show(getFragmentManager(), "AccountDisabledDialog");
    }

    /*
    *   Stops the vpn service.
    */
    private void stopVPNService() {
        // The disconnect is done by launching DisconnectVpn as an activity.
        Intent intent = new Intent(this, DisconnectVpn.class);
        // With CLEAR_TOP, an existing DisconnectVpn instance on the task stack is reused and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
