/*
 * Shared string keys for language, theme, protocol and connection status, plus helpers that build
 * the protocol list with icons. getProtocols assembles the entries in a fixed order and asks
 * getProtocolIcon for each drawable.
 */
package com.valtavo.helpers.commons

import android.content.Context

import com.valtavo.smartagent.R
import com.valtavo.smartagent.view.protocol.ProtocolModel

const val LANGUAGE_US = "us"
const val LANGUAGE_FA = "fa"
const val THEME_DARK = "dark"
const val THEME_LIGHT = "light"
/**
 * The default language is Persian, which BaseActivity renders right-to-left.
 */
const val DEFAULT_LANGUAGE = LANGUAGE_FA
const val DEFAULT_THEME = THEME_DARK
const val DEFAULT_SERVER = ""
const val DEFAULT_BYTE = "0 kb"

const val isTest = false
const val ERROR = "ERROR"
const val PROTOCOL_OPENVPN = "OpenVpn"
const val PROTOCOL_IKEV2 = "IKev2"
const val PROTOCOL_CISCO = "Cisco"

/**
 * "OboPlus" matches none of the names in getProtocolIcon, so it gets the generic icon.
 */
const val DEFAULT_PROTOCOL = "OboPlus"
const val STATUS_CONNECTED = "connected"
const val STATUS_CONNECTING = "connecting"
const val STATUS_DISCONNECT = "disconnect"
const val DEFAULT_STATUS = STATUS_DISCONNECT

const val animationDurationShort = 1000L

/**
 * Order is the smart entry (only if withSmart), then Cisco, OpenVPN and IKEv2; withSmart = false
 * yields three entries.
 */
fun getProtocols(context: Context, withSmart: Boolean = true): ArrayList<ProtocolModel> {
    val protocolList = arrayListOf<ProtocolModel>()
    if (withSmart) {
        protocolList.add(
            ProtocolModel(
                context.getString(R.string.smart_plus),
                getProtocolIcon(context.getString(R.string.smart_plus))
            )
        )
    }
    protocolList.add(ProtocolModel(PROTOCOL_CISCO, getProtocolIcon(PROTOCOL_CISCO)))
    protocolList.add(ProtocolModel(PROTOCOL_OPENVPN, getProtocolIcon(PROTOCOL_OPENVPN)))
    protocolList.add(ProtocolModel(PROTOCOL_IKEV2, getProtocolIcon(PROTOCOL_IKEV2)))

    return protocolList
}

fun getProtocolIcon(protocol: String): Int {
    // Matching is exact and case-sensitive, so "openvpn" gets the generic icon, not the OpenVPN
    // one.
    return when (protocol) {
        PROTOCOL_OPENVPN -> R.drawable.openvpn
        PROTOCOL_IKEV2 -> R.drawable.ikv2
        PROTOCOL_CISCO -> R.drawable.cisco
        else -> R.drawable.ic_virtual_private_network
    }
}
