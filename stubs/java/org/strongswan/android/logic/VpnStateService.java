// Stand-in for strongSwan's VpnStateService (the IKEv2 engine library: a native program that opens a
// TUN device, not available here). It opens no tunnel: connect moves to CONNECTING, resolves the
// profile's gateway, then to CONNECTED or DISABLED; disconnect moves to DISCONNECTING, then DISABLED.
// Listeners are told on the main thread; the status notification is posted while connecting and
// connected.
package org.strongswan.android.logic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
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

import org.strongswan.android.data.VpnProfile;

public class VpnStateService extends Service {
    public enum State {DISABLED, CONNECTING, CONNECTED, DISCONNECTING}

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private static final String DISCONNECT = RadNotificationHelper.Companion.getDISCONNECT_VPN_KEY();

    private final IBinder binder = new LocalBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    private State state = State.DISABLED;
    private VpnProfile profile;
    private long connectedTime;
    private int notificationId;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Only the notification's disconnect action starts this service. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getBooleanExtra(DISCONNECT, false))
            disconnect();
        return START_NOT_STICKY;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    /** fromScratch: start a new connection rather than resume one; this stand-in always starts anew. */
    public void connect(final VpnProfile profile, boolean fromScratch) {
        this.profile = profile;
        setState(State.CONNECTING);
        showNotification("connecting", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(() -> {
            boolean resolved;
            try {
                InetAddress.getByName(profile.getGateway());
                resolved = true;
            } catch (UnknownHostException e) {
                resolved = false;
            }
            final boolean ok = resolved;
            main.post(() -> {
                if (this.profile != profile)
                    return; // disconnected or reconnected while resolving
                if (ok) {
                    connectedTime = System.currentTimeMillis();
                    setState(State.CONNECTED);
                    showNotification("connected", ConnectionStatus.LEVEL_CONNECTED);
                } else {
                    disable();
                }
            });
        }).start();
    }

    public void disconnect() {
        profile = null;
        setState(State.DISCONNECTING);
        main.post(this::disable);
    }

    public void setTransferData(String data) {
        if (state == State.CONNECTED)
            showNotification(data, ConnectionStatus.LEVEL_CONNECTED);
    }

    private void disable() {
        profile = null;
        setState(State.DISABLED);
        getSystemService(NotificationManager.class).cancel(notificationId);
    }

    private void showNotification(String msg, ConnectionStatus status) {
        Intent disconnect = new Intent(this, VpnStateService.class).putExtra(DISCONNECT, true);
        notificationId = new RadNotificationHelper(this).showNotification(msg, null, status, profile.getName(),
                profile.getUUID().toString(), PendingIntent.getService(this, 0, disconnect, 0), connectedTime)
                .getNotificationId();
    }

    private void setState(State newState) {
        state = newState;
        main.post(() -> {
            for (VpnStateListener listener : listeners)
                listener.stateChanged();
        });
    }
}
