// Stand-in for ics-openvpn's PRNGFixes (the OpenVPN engine library, native and not available here).
// The fixes it stands for repaired SecureRandom on Android 4.1 to 4.3 (API 16 to 18); the API
// levels this app runs on need none, so apply() has nothing to do.
package de.blinkt.openvpn.core;

public final class PRNGFixes {
    public static void apply() {
    }
}
