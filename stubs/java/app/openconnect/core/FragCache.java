// Stand-in for openconnect's FragCache (the Cisco AnyConnect engine library, native and not available
// here). It stands for a cache the native engine's screens use; with no native engine there is
// nothing to set up.
package app.openconnect.core;

public class FragCache {
    public static void init() {
    }
}
