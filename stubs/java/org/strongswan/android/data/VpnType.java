// Stand-in for strongSwan's VpnType (the IKEv2 engine library, native and not available here): the
// one VPN type the app uses, IKEv2 with EAP user authentication.
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
