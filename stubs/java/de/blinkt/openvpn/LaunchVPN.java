// Stand-in for ics-openvpn's LaunchVPN activity (the OpenVPN engine library, native and not available
// here): starts the profile whose UUID the intent carries, through VPNLaunchHelper, and finishes.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VPNLaunchHelper.startOpenVpn(ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY)), this);
        finish();
    }
}
