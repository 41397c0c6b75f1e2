// Stand-in for openconnect's VPNConnector (the Cisco AnyConnect engine library, native and not
// available here): binds the OpenVpnService stand-in and calls onUpdate when bound and on each of its
// state changes, on the main thread.
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class VPNConnector {
    public OpenVpnService service;

    private final Context context;
    private final Runnable update = () -> onUpdate(service);
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addUpdateListener(update);
            onCiscoServiceConnected(service);
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** activityContext: whether context is an activity; this stand-in binds the same way for both. */
    public VPNConnector(Context context, boolean activityContext) {
        this.context = context;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onCiscoServiceConnected(OpenVpnService service);

    public abstract void onUpdate(OpenVpnService service);

    public void stop() {
        if (service != null)
            service.removeUpdateListener(update);
    }

    public void unbind() {
        context.unbindService(connection);
    }
}
