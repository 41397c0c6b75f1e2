/*
 * Runs an OpenConnect VPN session for a RadVpnListener. prepare rejects a model whose address is
 * "ERROR" and otherwise reports it ready. connect creates a profile for the server address and
 * starts OpenVpnService with that profile's UUID. The connector's onUpdate callback then turns
 * service states and traffic counters into listener calls and notification text. lastStatus,
 * lastReceiveData and lastSendData hold the last reported values, so updates that repeat them are
 * dropped. disconnect and destroy both act on the one connector built when the helper is
 * constructed.
 */
package com.valtavo.smartagent.vpn

import android.content.Context
import android.content.Intent
import android.os.Build
import app.openconnect.core.OpenVpnService
import app.openconnect.core.ProfileManager
import app.openconnect.core.VPNConnector
import com.valtavo.helpers.commons.ExtensionsUtils
import de.blinkt.openvpn.RadNotificationHelper
import de.blinkt.openvpn.core.ConnectionStatus
import timber.log.Timber

class CiscoHelper(context: Context, val listener: RadVpnListener) : RadVpn(context) {
    override fun prepare(vpn: RadVpnModel) {
        if (vpn.address == "ERROR") {
            listener.onVpnError("$name : ADDRESS IS NOT DEFINED")
            return
        }
        listener.onVpnReady(vpn)
    }

    override fun ready(vpn: RadVpnModel) {

    }

    override fun destroy() {
        connector.stop()
    }

    private val name = "cisco"

    private fun getCiscoConnector() = object : VPNConnector(context, true) {
        override fun onCiscoServiceConnected(service: OpenVpnService) {
        }

        override fun onUpdate(service: OpenVpnService) {
            // Listener calls happen only on a change. Because lastStatus starts at 6, a first
            // update that is already disconnected reports nothing.
            if (lastStatus != service.connectionState) {
                Timber.e("${name} status change to : ${service.connectionState} , ${service.connectionStateName} ")
                // Service states: 4 = connecting, 5 = connected, 6 = disconnected
                when (service.connectionState) {
                    4 -> {
                        listener.onVpnConnecting()
                        service.showNotification("connecting", null, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED)

                    }
                    5 -> {
                        listener.onVpnConnected()
                        service.showNotification("connected", null, ConnectionStatus.LEVEL_CONNECTED)

                    }
                    6 -> {
                        listener.onVpnDisconnected()
                    }
                }
            }
            // This is stored on every update, including ones with no change, so the next
            // comparison uses the latest state.
            lastStatus = service.connectionState
            // Counters are compared after formatting. Two raw byte counts that format to the same
            // text cause no listener call and no notification refresh.
            if (service.connectionState == 5) {
                val rxByte = ExtensionsUtils.humanReadableByteCountSI(service.stats.rxBytes)
                val txByte = ExtensionsUtils.humanReadableByteCountSI(service.stats.txBytes)
                if (rxByte != lastReceiveData || txByte != lastSendData) {
                    listener.onVpnConnectedBytes(rxByte, txByte)
                    val data = "connected - ↓ $rxByte - ↑ $txByte"
                    service.showNotification(data, null, ConnectionStatus.LEVEL_CONNECTED)
                    lastReceiveData = rxByte
                    lastSendData = txByte
                    Timber.i("${name} byte transfer $data")
                }
            }
        }
    }

    /**
     * The connector is created once, at construction, with this helper's context, and it is reused
     * by disconnect and destroy.
     */
    var connector = getCiscoConnector()
    /**
     * This starts at 6, the disconnected state, so the first change the connector sees is usually
     * to connecting.
     */
    var lastStatus = 6
    var lastReceiveData = ""
    var lastSendData = ""
    override fun connect(vpn: RadVpnModel) {
        // When check() fails, nothing is started and the failure is only logged; the listener is
        // not told.
        if (check()) {
            val cisconame = "CISCO - ${vpn.addressName}"
            val profile = ProfileManager.create(vpn.server?.address)
            val intent = Intent(context, OpenVpnService::class.java)
            intent.putExtra("app.openconnect.UUID", profile.uuid.toString())
            intent.putExtra(RadNotificationHelper.NOTIFICATION_NAME_KEY, cisconame)
            // From Android O onward, a service started this way must use startForegroundService.
            if (ExtensionsUtils.isAbove(Build.VERSION_CODES.O)) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } else {
            Timber.e("Can Not Connect")
        }
    }

    override fun disconnect() {
        // The VPN is stopped through the bound service first; only then are the connector's
        // updates stopped and the service unbound.
        connector.service.stopVPN()
        connector.stop()
        connector.unbind()
    }
}
