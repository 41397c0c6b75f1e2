// Stand-in for ics-openvpn's StatusListener (the OpenVPN engine library, native and not available
// here): logs the OpenVPN state changes that VpnStatus reports.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StatusListener {
    public void init(Context context) {
        VpnStatus.addStateListener(new VpnStatus.StateListener() {
            @Override
            public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
                Log.i("OpenVPN", level + ": " + state + " " + logmessage);
            }

            @Override
            public void setConnectedVPN(String uuid) {
                Log.i("OpenVPN", "connected profile: " + uuid);
            }
        });
    }
}
