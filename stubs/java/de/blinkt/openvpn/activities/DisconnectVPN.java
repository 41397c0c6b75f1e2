// Stand-in for ics-openvpn's DisconnectVPN activity (the OpenVPN engine library, native and not
// available here): binds the OpenVPNService stand-in, stops its connection and finishes.
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class DisconnectVPN extends Activity implements ServiceConnection {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // Disconnects as soon as the service binds, whereas the library's DisconnectVPN first
            // asks the user to confirm in a dialog.
            IOpenVPNServiceInternal.Stub.asInterface(service).stopVPN(false);
        } catch (RemoteException e) {
            VpnStatus.logException(e);
        }
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        unbindService(this);
        finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
