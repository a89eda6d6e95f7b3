/*
 * Stand-in for the OpenVPN engine (a VPN engine and its device, not rebuilt): holds the level
 * that OpenVPNService sets, and the listener interfaces that the app implements.
 */
package de.blinkt.openvpn.core;

import android.util.Log;

public class VpnStatus {

    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    static void setLevel(ConnectionStatus newLevel) {
        level = newLevel;
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", "VPN error", e);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }
}
