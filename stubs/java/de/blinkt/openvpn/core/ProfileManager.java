// Stand-in for ics-openvpn's ProfileManager (the OpenVPN engine library, native and not available
// here): keeps the OpenVPN profiles, each serialized to a file in filesDir, with the list of their
// UUIDs in SharedPreferences.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final String LIST_KEY = "vpnlist";
    private static ProfileManager instance;
    private static VpnProfile temporaryProfile;

    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            for (String uuid : prefs(context).getStringSet(LIST_KEY, new HashSet<>())) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context, uuid)))) {
                    instance.profiles.put(uuid, (VpnProfile) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    VpnStatus.logException(e);
                }
            }
        }
        return instance;
    }

    public static VpnProfile get(Context context, String uuid) {
        if (uuid == null)
            return null;
        if (temporaryProfile != null && uuid.equals(temporaryProfile.getUuidString()))
            return temporaryProfile;
        return getInstance(context).profiles.get(uuid);
    }

    public static void setTemporaryProfile(Context context, VpnProfile profile) {
        // The profile is kept only in memory here, whereas the library's ProfileManager also
        // writes the temporary profile to a file.
        temporaryProfile = profile;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        // Clears only VpnStatus's in-memory last connected UUID, whereas the library's
        // ProfileManager clears the last connected profile kept in SharedPreferences, so there it
        // stays cleared across restarts.
        VpnStatus.setConnectedVPN(null);
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values())
            if (profile.mName != null && profile.mName.equals(name))
                return profile;
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUuidString(), profile);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, profile.getUuidString())))) {
            out.writeObject(profile);
        } catch (IOException e) {
            VpnStatus.logException(e);
        }
    }

    public void saveProfileList(Context context) {
        prefs(context).edit().putStringSet(LIST_KEY, new HashSet<>(profiles.keySet())).apply();
    }

    public Collection<VpnProfile> getProfiles() {
        return profiles.values();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("VPNList", Context.MODE_PRIVATE);
    }

    private static File file(Context context, String uuid) {
        return new File(context.getFilesDir(), uuid + ".vp");
    }
}
