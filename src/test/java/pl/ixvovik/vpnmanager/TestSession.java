/*
 * Provides shared fixtures for the Robolectric tests. It stores a signed-in session built from the
 * CSV stub, starts an activity from an intent, pumps the main looper until a condition holds, and
 * finds dialog fragments that are showing. Provider is a MockWebServer dispatcher standing in for
 * the service. It binds to the port taken from the vpnmanager.authEndpoint system property, so it
 * must exist before the code under test makes its requests. Tests change its volatile fields to
 * script the answers, and callers shut its server down afterwards to free the port.
 */
package pl.ixvovik.vpnmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.Robolectric;
import pl.ixvovik.vpnmanager.utils.CSVServerParser;
import pl.ixvovik.vpnmanager.vpn.VpnServer;

/** A signed-in session as the sign-in screen leaves it, and the provider's servers for the tests. */
public class TestSession {

    /**
     * The same CSV stub feeds the parser helpers and is served byte for byte by Provider, so the
     * saved list and the downloaded list match.
     */
    public static final File SERVER_LIST = new File("stubs/provider/VPNServerList.csv");

    public static ArrayList<VpnServer> servers() {
        // With false, a row with the wrong column count makes the whole parse return null rather
        // than being skipped, so the stub must parse cleanly.
        return CSVServerParser.parseServers(SERVER_LIST, false);
    }

    public static VpnProfilePersistence save(Context context) {
        VpnProfilePersistence persistence = new VpnProfilePersistence(context);
        persistence.saveUsername("alice");
        persistence.savePassword("wonderland");
        persistence.saveCredentialsAreValidated(true);
        // The saved time of 1000 ms is far older than LAST_MODIFIED_MILLIS, so a list downloaded
        // from Provider counts as newer.
        persistence.saveVpnServers(servers(), 1000L);
        return persistence;
    }

    /** Starts the activity that the intent names, as the host does. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The class name is resolved by reflection and narrowed with asSubclass, which throws
        // ClassCastException if the named class is not an Activity. A null component fails with
        // NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time because work off the main thread, such as
        // MockWebServer replies, moves in real time and not with the looper.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs tasks already posted to the main looper, so a condition made true
            // by posted results is seen on the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep lets background threads post their results before the next idle,
                // which gives at most about 500 passes in the 10 s.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes an unchecked failure, so callers need not declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public static boolean showsDialog(Activity activity, Class<? extends DialogFragment> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // Only a fragment of the given type whose dialog is showing counts, so a dismissed
            // fragment left in the manager does not match.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The server list and the auth API on the port that the app is pointed at. */
    public static class Provider extends Dispatcher {
        public static final String LAST_MODIFIED = "Wed, 01 Jul 2026 10:00:00 GMT";
        /**
         * The saved time is compared with this epoch-millisecond value, so it must stay in step
         * with the header string above.
         */
        public static final long LAST_MODIFIED_MILLIS = 1782900000000L;

        public final MockWebServer server = new MockWebServer();
        /**
         * These fields are volatile because dispatch runs on MockWebServer's threads while tests
         * change them from the test thread.
         */
        public volatile int authCode = 200;
        public volatile int listCode = 200;
        public volatile String lastModified = LAST_MODIFIED;

        public Provider() throws IOException {
            server.setDispatcher(this);
            // Listening on the port of the configured auth endpoint is what lets the app reach
            // this server; start throws if the port is taken.
            server.start(URI.create(System.getProperty("vpnmanager.authEndpoint")).getPort());
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if (request.getPath().equals("/vpnnetwork/VPNServerList.csv")) {
                try {
                    MockResponse response = new MockResponse().setResponseCode(listCode)
                            .setBody(new String(Files.readAllBytes(SERVER_LIST.toPath()), "UTF-8"));
                    // A null lastModified leaves out the header, so tests can check a list that
                    // arrives without a time.
                    return lastModified == null ? response : response.setHeader("Last-Modified", lastModified);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Every other path, including /auth/<username>, gets authCode with the same JSON body,
            // so only the status code tells the outcomes apart.
            return new MockResponse().setResponseCode(authCode).setBody("{\"status\":\"success\"}");
        }
    }
}
