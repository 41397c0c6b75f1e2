/*
 * Posts the status notification through RadNotificationHelper for every connection level. It
 * checks that only one notification remains, with the icon, text and chronometer that level calls
 * for. A final post then checks the fixed parts: time, ticker, title, the single cancel action and
 * the channel. The channel is expected to exist once the App has started.
 */
package com.valtavo.smartagent

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent

import de.blinkt.openvpn.RadNotificationHelper
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.ConnectionStatus.LEVEL_CONNECTED
import de.blinkt.openvpn.core.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
import de.blinkt.openvpn.core.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED
import de.blinkt.openvpn.core.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.strongswan.android.logic.VpnStateService

/** The status notification the engines post through RadNotificationHelper. */
class StatusNotificationTest : AppTest() {
    @Test
    fun oneStatusNotificationWithTheIconOfEachLevel() {
        val app = App.instance
        val manager = app.getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel(RadNotificationHelper.NOTIFICATION_CHANNEL_ID))
        // The same PendingIntent is expected back as the notification's only action.
        val disconnect = PendingIntent.getService(app, 0, Intent(app, VpnStateService::class.java), 0)
        val connecting = listOf(LEVEL_CONNECTING_SERVER_REPLIED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_WAITING_FOR_USER_INPUT)
        // Each level posts again. single() holds only if every post replaces the one before it
        // rather than adding another.
        for (level in ConnectionStatus.values()) {
            RadNotificationHelper(app).showNotification("msg $level", null, level, "IKEV2 - Canada", null, disconnect, 1234L)
            val shown = shadowOf(manager).allNotifications.single()
            // Connected gets the connected icon, and the three connecting levels get the
            // connecting one. Every other level gets the disconnected icon.
            val icon = when (level) {
                LEVEL_CONNECTED -> R.drawable.ic_wifi_conected
                in connecting -> R.drawable.ic_wifi_conecting2
                else -> R.drawable.ic_wifi_disconnect2
            }
            assertEquals(level.name, icon, shown.smallIcon.resId)
            assertEquals("msg $level", shown.extras.getString(Notification.EXTRA_TEXT))
            // Only the connected level shows a chronometer.
            assertEquals(level == LEVEL_CONNECTED, shown.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))
        }
        // Passes a ticker and time 1234 to show both are kept. With a null fourth argument, the
        // expected title is the not-connected string.
        val shown = RadNotificationHelper(app).showNotification("m", "ticker", LEVEL_CONNECTED, null, null, disconnect, 1234L).notification
        assertEquals(1234L, shown.`when`)
        assertEquals("ticker", shown.tickerText)
        assertEquals(app.getString(R.string.notifcation_title_notconnect_radesh), shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.cancel_connection), shown.actions.single().title)
        assertEquals(disconnect, shown.actions.single().actionIntent)
        assertEquals(RadNotificationHelper.NOTIFICATION_CHANNEL_ID, shown.channelId)
    }
}
