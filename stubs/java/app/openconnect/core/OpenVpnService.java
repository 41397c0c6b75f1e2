// Stand-in for openconnect's OpenVpnService (the Cisco AnyConnect engine library: a native program
// that opens a TUN device, not available here). It opens no tunnel: started with a profile's UUID it
// moves to connecting (4), resolves the profile's host, then to connected (5; 0 bytes moved, as none
// are) or disconnected (6), tells bound VPNConnectors on the main thread, and posts the status
// notification.
package app.openconnect.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.blinkt.openvpn.RadNotificationHelper;
import de.blinkt.openvpn.core.ConnectionStatus;

public class OpenVpnService extends VpnService {
    private static final int CONNECTING = 4, CONNECTED = 5, DISCONNECTED = 6;
    private static final String DISCONNECT = RadNotificationHelper.Companion.getDISCONNECT_VPN_KEY();

    public static class Stats {
        public long rxBytes;
        public long txBytes;
    }

    class LocalBinder extends Binder {
        OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    public final Stats stats = new Stats();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> updateListeners = new CopyOnWriteArrayList<>();
    private int state = DISCONNECTED;
    private ProfileManager.Profile profile;
    private String title;
    private long connectedTime;
    private int notificationId;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getBooleanExtra(DISCONNECT, false)) {
            stopVPN();
            return START_NOT_STICKY;
        }
        final ProfileManager.Profile started = ProfileManager.get(intent.getStringExtra("app.openconnect.UUID"));
        profile = started;
        String name = intent.getStringExtra(RadNotificationHelper.Companion.getNOTIFICATION_NAME_KEY());
        title = name != null ? name : started.hostname;
        setState(CONNECTING);
        showNotification("connecting", null, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(() -> {
            boolean resolved;
            try {
                InetAddress.getByName(started.hostname);
                resolved = true;
            } catch (UnknownHostException e) {
                resolved = false;
            }
            final boolean ok = resolved;
            main.post(() -> {
                if (profile != started)
                    return; // stopped or restarted while resolving
                if (ok) {
                    connectedTime = System.currentTimeMillis();
                    setState(CONNECTED);
                    showNotification("connected", null, ConnectionStatus.LEVEL_CONNECTED);
                } else {
                    stopVPN();
                }
            });
        }).start();
        return START_NOT_STICKY;
    }

    public int getConnectionState() {
        return state;
    }

    public String getConnectionStateName() {
        return state == CONNECTING ? "CONNECTING" : state == CONNECTED ? "CONNECTED" : "DISCONNECTED";
    }

    public void showNotification(String msg, String ticker, ConnectionStatus status) {
        Intent disconnect = new Intent(this, OpenVpnService.class).putExtra(DISCONNECT, true);
        RadNotificationHelper.ReturnNotif posted = new RadNotificationHelper(this).showNotification(msg, ticker, status,
                title, profile.getUuid().toString(), PendingIntent.getService(this, 0, disconnect, 0), connectedTime);
        notificationId = posted.getNotificationId();
        startForeground(notificationId, posted.getNotification());
    }

    public void stopVPN() {
        profile = null;
        setState(DISCONNECTED);
        stopForeground(true);
        getSystemService(NotificationManager.class).cancel(notificationId);
        stopSelf();
    }

    void addUpdateListener(Runnable listener) {
        updateListeners.add(listener);
    }

    void removeUpdateListener(Runnable listener) {
        updateListeners.remove(listener);
    }

    private void setState(int newState) {
        state = newState;
        main.post(() -> {
            for (Runnable listener : updateListeners)
                listener.run();
        });
    }
}
