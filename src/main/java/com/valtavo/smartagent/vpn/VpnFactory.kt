/*
 * Maps a protocol name to the matching RadVpn helper and hands each helper the shared context and
 * listener.
 */
package com.valtavo.smartagent.vpn

import android.content.Context
import java.util.Locale

class VpnFactory(val context: Context) {

    fun get(protocol: String, listener: RadVpnListener): RadVpn {

        // Matching is exact against the lowercased names, so callers must pass openvpn, cisco or
        // ikev2. An input such as OpenVpn reaches the exception.
        return when (protocol) {
            "OpenVpn".lowercase(Locale.ROOT) -> {
                OpenVpnHelper(context, listener)
            }
            "Cisco".lowercase(Locale.ROOT) -> {
                CiscoHelper(context, listener)
            }
            "IKev2".lowercase(Locale.ROOT) -> {
                IKEv2Helper(context, listener)
            }
            else -> {
                throw IllegalArgumentException("must be one of OpenVpn, Cisco, IKev2")
            }
        }
    }
}
