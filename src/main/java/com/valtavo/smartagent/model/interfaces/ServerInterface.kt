/*
 * Describes a VPN server entry: read-only names and addresses, mutable country names, selection
 * and config, and flags telling whether it uses OpenVPN, IKEv2 or Cisco.
 */
package com.valtavo.smartagent.model.interfaces

interface ServerInterface {
    val name: String
    val persianName: String
    val serverType: String
    var country: String
    var countryFa: String
    val openVpnUrl: String
    val serverAddress: String
    val pingAddress: String
    val countryIcon: Int
    val isAvailable: Boolean
    var isSelected: Boolean
    var serverConfig: String
    var vpnFilePath: String?
    var address: String
    val isOpenVpn: Boolean
    val isIkev2: Boolean
    val isCisco: Boolean
}
