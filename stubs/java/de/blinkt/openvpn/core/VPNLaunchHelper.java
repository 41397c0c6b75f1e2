// Stand-in for ics-openvpn's VPNLaunchHelper (the OpenVPN engine library, native and not available
// here): starts the OpenVPNService stand-in with the profile's UUID.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class)
                .putExtra(VpnProfile.EXTRA_PROFILEUUID, profile.getUuidString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
