// Stand-in for ics-openvpn's ConfigParser (the OpenVPN engine library, native and not available here):
// reads the .ovpn text (remote, port, proto, auth-user-pass, inline <ca>/<cert>/<key> blocks,
// comments) and turns it into a VpnProfile.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    // First occurrence of each directive, split into words; inline blocks by tag name.
    private final Map<String, String[]> options = new HashMap<>();
    private final Map<String, String> blocks = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while (!("</" + tag + ">").equals(inner = in.readLine())) {
                    if (inner == null)
                        throw new ConfigParseError("Unclosed <" + tag + "> block");
                    body.append(inner.trim()).append('\n');
                }
                blocks.put(tag, body.toString());
                continue;
            }
            // Splits on whitespace only, so a quoted argument that holds spaces becomes several
            // words, whereas the library's parser keeps a quoted argument whole.
            String[] words = line.split("\\s+");
            // Repeats of a directive are dropped, so only the first remote line counts, whereas
            // the library's parser turns each remote into its own connection entry.
            if (!options.containsKey(words[0]))
                options.put(words[0], words);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        String[] remote = options.get("remote");
        if (remote == null || remote.length < 2)
            throw new ConfigParseError("No remote server in the configuration");
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote[1];
        profile.mServerPort = remote.length > 2 ? remote[2] : value("port", "1194");
        String proto = remote.length > 3 ? remote[3] : value("proto", "udp");
        profile.mUseUdp = proto.startsWith("udp");
        profile.mAuthUserPass = options.containsKey("auth-user-pass");
        profile.mCaCert = blocks.get("ca");
        profile.mClientCert = blocks.get("cert");
        profile.mClientKey = blocks.get("key");
        return profile;
    }

    private String value(String option, String openVpnDefault) {
        String[] words = options.get(option);
        return words != null && words.length > 1 ? words[1] : openVpnDefault;
    }
}
