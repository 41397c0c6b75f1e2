// Stand-in for ics-openvpn's VpnProfile (the OpenVPN engine library, native and not available here):
// an OpenVPN profile as ConfigParser reads it from an .ovpn file and the app fills in.
package de.blinkt.openvpn;

import android.content.Context;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    public static final String EXTRA_PROFILEUUID = "de.blinkt.openvpn.profileUUID";

    public String mName;
    public String mUsername;
    public String mPassword;
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
    public String mProfileCreator;
    // Filled by ConfigParser from the .ovpn text.
    public boolean mAuthUserPass;
    public String mCaCert;
    public String mClientCert;
    public String mClientKey;

    private final UUID mUuid = UUID.randomUUID();

    public UUID getUuid() {
        return mUuid;
    }

    public String getUuidString() {
        return mUuid.toString();
    }

    /** Returns R.string.no_error_found when the profile names a server, else an error string id. */
    public int checkProfile(Context context) {
        return mServerName == null || mServerName.isEmpty() ? android.R.string.unknownName : R.string.no_error_found;
    }
}
