/*
 * Application subclass that installs LeakCanary at startup and hands out the resulting RefWatcher
 * to any component through its application context.
 */
package pl.ixvovik.vpnmanager;

import android.app.Application;
import android.content.Context;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class SmartDNSProxyApplication extends Application {

    private RefWatcher mRefWatcher;

    /**
     * The cast throws ClassCastException if the application is not this class, and the result is
     * null until onCreate has run.
     */
    public static RefWatcher getRefWatcher(Context context) {
        SmartDNSProxyApplication application = (SmartDNSProxyApplication) context.getApplicationContext();
        return application.mRefWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRefWatcher = LeakCanary.install(this);
    }
}
