package com.valtavo.smartagent.vpn

import java.io.File

/**
 * These are callbacks from a RadVpn helper to its caller. Byte counts arrive as preformatted
 * strings.
 */
interface RadVpnListener {
    /**
     * Call when vpn connect the server successfully
     */
    fun onVpnConnected()

    /**
     * Call when vpn is ready to be connect
     */
    fun onVpnReady(vpn: RadVpnModel)

    /**
     * Call when profile of open vpn prepared successfully
     */
    fun onOpenVpnPrepared(file: File)

    /**
     * Call when is disconnected.
     */
    fun onVpnDisconnected()

    /**
     * Show in ui to be shown to user
     * @param byteIn only download traffic
     */
    fun onVpnConnectedBytes(byteIn: String, byteOut: String)

    /**
     * Call when is connecting to the server
     */
    fun onVpnConnecting()

    /**
     * Call when vpn is respond with error or unknown error
     */
    fun onVpnError(msg: String)

}
