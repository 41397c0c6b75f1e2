// Stand-in for openconnect's ProfileManager (the Cisco AnyConnect engine library, native and not
// available here): keeps the profiles made for a host in memory, by UUID, for the OpenVpnService
// stand-in to look up. Nothing is stored, so create and lookup need no init.
package app.openconnect.core;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileManager {
    public static final class Profile {
        private final UUID uuid = UUID.randomUUID();
        final String hostname;

        Profile(String hostname) {
            this.hostname = hostname;
        }

        public UUID getUuid() {
            return uuid;
        }
    }

    private static final Map<String, Profile> profiles = new ConcurrentHashMap<>();

    /** Profiles live in memory only, so there is nothing to load. */
    public static void init(Context context) {
    }

    public static Profile create(String hostname) {
        Profile profile = new Profile(hostname);
        profiles.put(profile.uuid.toString(), profile);
        return profile;
    }

    static Profile get(String uuid) {
        return profiles.get(uuid);
    }
}
