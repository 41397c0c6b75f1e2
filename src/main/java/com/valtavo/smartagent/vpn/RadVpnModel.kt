/*
 * Wraps either an OpenVPN profile or a server entry, and each secondary constructor sets just one
 * of them.
 */
package com.valtavo.smartagent.vpn

import com.valtavo.smartagent.view.server.ServerModel
import de.blinkt.openvpn.VpnProfile

/**
 * The model that contains information about vpn file or profile
 */
class RadVpnModel(val profile: VpnProfile?, val server: ServerModel?) {

    constructor(profile: VpnProfile) : this(profile, null)

    constructor(server: ServerModel) : this(null, server)

    val address: String
        get() = server?.address
            ?: "ERROR"

    val addressName: String get() {
        // Without a server, address falls back to ERROR and this property becomes the text "null".
        return server?.name.toString()
    }

    val path: String?
        get() = server?.vpnFilePath
}
