// Stand-in for the OpenVPN engine module's status: the last state ("NOPROCESS" until something
// connects) and the listeners that are told of each change.
package pl.ixvovik.vpnmanager.vpn.openvpn;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    private static final List<StateListener> sStateListeners = new ArrayList<>();
    private static String sLastState = "NOPROCESS";

    public static String getmLaststate() {
        return sLastState;
    }

    public static synchronized void addStateListener(StateListener listener) {
        sStateListeners.add(listener);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        sStateListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, ConnectionStatus level) {
        sLastState = state;
        for (StateListener listener : new ArrayList<>(sStateListeners)) {
            listener.updateState(state, "", 0, level);
        }
    }
}
