// Stand-in for ics-openvpn's VpnStatus (the OpenVPN engine library, native and not available here):
// holds the current connection level and hands state and byte-count reports of the OpenVPNService
// stand-in to the registered listeners, on the main thread.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final String TAG = "OpenVPN";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String lastConnectedVpn;
    private static long lastIn, lastOut;
    private static File logFile;

    public static void initLogCache(File cacheDir) {
        logFile = new File(cacheDir, "vpnlog.txt");
    }

    public static void addStateListener(StateListener listener) {
        // A new listener hears nothing until the next report, and one added twice gets each report
        // twice, whereas the library's VpnStatus skips a duplicate and at once replays the last
        // state to a new listener.
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        // A new listener gets no count until the next update, whereas the library's VpnStatus at
        // once hands it the last byte counts.
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED && level != ConnectionStatus.LEVEL_AUTH_FAILED
                && level != ConnectionStatus.LEVEL_NONETWORK;
    }

    public static String getLastConnectedVPNProfile() {
        return lastConnectedVpn;
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
        if (logFile == null)
            return;
        try (FileWriter out = new FileWriter(logFile, true)) {
            out.write(Log.getStackTraceString(e));
        } catch (IOException ignored) {
            // the log cache is best effort; the exception is in logcat already
        }
    }

    /** Sets the level now; listeners get it when the main looper runs the delivery. */
    static void updateStateString(final String state, final String message, final ConnectionStatus newLevel) {
        level = newLevel;
        Log.i(TAG, state + " " + message);
        MAIN.post(() -> {
            for (StateListener listener : stateListeners)
                listener.updateState(state, message, 0, newLevel, null);
        });
    }

    static void setConnectedVPN(final String uuid) {
        lastConnectedVpn = uuid;
        MAIN.post(() -> {
            for (StateListener listener : stateListeners)
                listener.setConnectedVPN(uuid);
        });
    }

    static void updateByteCount(final long in, final long out) {
        final long diffIn = in - lastIn, diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        MAIN.post(() -> {
            for (ByteCountListener listener : byteCountListeners)
                listener.updateByteCount(in, out, diffIn, diffOut);
        });
    }
}
