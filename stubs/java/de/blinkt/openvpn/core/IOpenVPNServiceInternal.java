// Stand-in for ics-openvpn's IOpenVPNServiceInternal (the OpenVPN engine library, native and not
// available here): the OpenVPNService stand-in's binder interface, hand-written for in-process binding.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        /** The service runs in the app's own process, so the binder is the service's own Stub. */
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return (IOpenVPNServiceInternal) binder;
        }
    }
}
