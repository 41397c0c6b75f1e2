// Stand-in for ics-openvpn's AppRestrictions (the OpenVPN engine library, native and not available
// here): reads the app restrictions an enterprise admin may set. This stand-in imports no managed
// profiles, so a non-empty bundle is only logged.
package de.blinkt.openvpn.api;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.util.Log;

public class AppRestrictions {
    public static AppRestrictions getInstance(Context context) {
        return new AppRestrictions();
    }

    public void checkRestrictions(Context context) {
        Bundle restrictions = ((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE))
                .getApplicationRestrictions();
        if (restrictions == null || restrictions.isEmpty())
            return;
        Log.w("OpenVPN", "app restrictions not applied: " + restrictions.keySet());
    }
}
