package pl.ixvovik.vpnmanager.activities;

import android.support.v7.app.AppCompatActivity;

import com.squareup.leakcanary.RefWatcher;

import pl.ixvovik.vpnmanager.SmartDNSProxyApplication;

/**
 * Object should extend this class unless you don't need to inspecting it by {@link com.squareup.leakcanary.RefWatcher}
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = SmartDNSProxyApplication.getRefWatcher(this);
        refWatcher.watch(this);
    }
}
