// Stand-in for ics-openvpn's OpenVPNService (the OpenVPN engine library: a native program that opens
// a TUN device, not available here). It opens no tunnel: started with a profile's UUID it reports
// connecting, resolves the profile's server host, then reports connected (0 bytes moved, as none
// are) or not connected, through VpnStatus, and posts the status notification.
package de.blinkt.openvpn.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import de.blinkt.openvpn.RadNotificationHelper;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.activities.DisconnectVPN;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            // Stops even when nothing is running, ignores replaceConnection and always answers
            // true, whereas the library's service returns false when no OpenVPN process is being
            // managed.
            stop();
            return true;
        }
    };
    private VpnProfile profile;
    private String title;
    private int notificationId;

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile started = ProfileManager.get(this, intent.getStringExtra(VpnProfile.EXTRA_PROFILEUUID));
        profile = started;
        String name = intent.getStringExtra(RadNotificationHelper.Companion.getNOTIFICATION_NAME_KEY());
        title = name != null ? name : started.mName;
        VpnStatus.setConnectedVPN(started.getUuidString());
        report("CONNECTING", "resolving " + started.mServerName, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(() -> {
            boolean resolved;
            try {
                InetAddress.getByName(started.mServerName);
                resolved = true;
            } catch (UnknownHostException e) {
                resolved = false;
            }
            final boolean ok = resolved;
            main.post(() -> {
                if (profile != started)
                    return; // stopped or restarted while resolving
                if (ok) {
                    report("CONNECTED", started.mServerName + " resolved", ConnectionStatus.LEVEL_CONNECTED);
                    VpnStatus.updateByteCount(0, 0);
                } else {
                    report("NOCONNECTION", started.mServerName + " does not resolve", ConnectionStatus.LEVEL_NOTCONNECTED);
                    end();
                }
            });
        }).start();
        return START_NOT_STICKY;
    }

    private void report(String state, String message, ConnectionStatus level) {
        VpnStatus.updateStateString(state, message, level);
        PendingIntent disconnect = PendingIntent.getActivity(this, 0, new Intent(this, DisconnectVPN.class), 0);
        RadNotificationHelper.ReturnNotif posted = new RadNotificationHelper(this).showNotification(message, state, level,
                title, profile.getUuidString(), disconnect, System.currentTimeMillis());
        notificationId = posted.getNotificationId();
        startForeground(notificationId, posted.getNotification());
    }

    private void stop() {
        profile = null;
        VpnStatus.updateStateString("NOPROCESS", "stopped", ConnectionStatus.LEVEL_NOTCONNECTED);
        end();
    }

    private void end() {
        stopForeground(true);
        getSystemService(NotificationManager.class).cancel(notificationId);
        stopSelf();
    }
}
