// Stand-in for ics-openvpn's ConfigConverter activity (the OpenVPN engine library, native and not
// available here): imports the .ovpn file of the intent's data Uri as a saved VpnProfile and returns
// its UUID.
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class ConfigConverter extends Activity {
    public static final String IMPORT_PROFILE = "de.blinkt.openvpn.IMPORT_PROFILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (Reader reader = new FileReader(getIntent().getData().getPath())) {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(reader);
            VpnProfile profile = parser.convertProfile();
            ProfileManager manager = ProfileManager.getInstance(this);
            manager.addProfile(profile);
            manager.saveProfile(this, profile);
            manager.saveProfileList(this);
            setResult(RESULT_OK, new Intent().putExtra(VpnProfile.EXTRA_PROFILEUUID, profile.getUuidString()));
        } catch (IOException | ConfigParser.ConfigParseError e) {
            VpnStatus.logException(e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
