/*
 * Builds and posts the single ongoing VPN status notification and registers the channel it uses.
 * On Android O and later, showNotification tags the notification with that channel's id, so
 * createNotificationChannels must run before the first post. showNotification picks an icon from
 * the connection status and adds two actions: tapping reopens the main activity, located by its
 * class name, and a disconnect action is supplied by the caller. It posts the result under an id
 * derived from a constant and returns it along with that id.
 */
package de.blinkt.openvpn

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import de.blinkt.openvpn.core.ConnectionStatus
import java.util.Locale

class RadNotificationHelper(val context: Context) {

    /**
     * Resolved by reflection in getPendingIntent; if no class with this name is present,
     * Class.forName throws ClassNotFoundException and showNotification fails.
     */
    val openActivityClass = "com.valtavo.smartagent.view.main.MainActivity"

    companion object{
        val NOTIFICATION_CHANNEL_IKEV2_ID = "ikev2_newstat"
        val NOTIFICATION_CHANNEL_OPENVPN_ID = "openvpn_newstat"
        val NOTIFICATION_CHANNEL_CISCO_ID = "openconnect_newstat"
        val NOTIFICATION_CHANNEL_ID = "radesh_vpn_notification"
        val NOTIFICATION_NAME_KEY = "radesh_notif_title_name"
        val DISCONNECT_VPN_KEY = "radesh_disconnect_vpn"


        /**
         * Uses NotificationChannel, which exists only on API 26 and later, and does no version
         * check itself, so callers must guard the call on older devices.
         */
        fun createNotificationChannels(context: Context) {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val name = context.getString(R.string.channel_name_notification)
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            mChannel.description = context.getString(R.string.channel_descraption_notification)
            mChannel.enableVibration(false)
            mChannel.lightColor = Color.CYAN
            mChannel.setSound(null, null)

            mNotificationManager.createNotificationChannel(mChannel)
        }

    }

    /**
     * Pairs the posted notification with its id so callers can reuse both without recomputing the
     * id.
     */
    class ReturnNotif(val notification: Notification, val notificationId: Int)

    fun showNotification(msg: String, tickerText: String?, status: ConnectionStatus, name: String?, uuidString: String?, disconnectPendingIntent: PendingIntent, connectedTime: Long): ReturnNotif {

        val mNotificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * The hash of a constant string is the same on every call, so each new status notification
         * replaces the previous one in place rather than stacking.
         */
        val notificationId = NOTIFICATION_CHANNEL_ID.hashCode()

        val icon = getIconByConnectionStatus(status)

        val nbuilder = Notification.Builder(context)
        nbuilder.setSound(null)

        /**
         * A null name falls back to the generic not-connected title.
         */
        if (name != null)
            nbuilder.setContentTitle(name)
        else
            nbuilder.setContentTitle(context.getString(R.string.notifcation_title_notconnect_radesh))

        nbuilder.setContentText(msg)
        /**
         * Alerting once, plus the fixed id, lets repeated status updates refresh quietly. The
         * ongoing flag keeps the user from swiping the notification away.
         */
        nbuilder.setOnlyAlertOnce(true)
        nbuilder.setOngoing(true)
        nbuilder.setSmallIcon(icon)

        nbuilder.setContentIntent(getPendingIntent())

        nbuilder.addAction(R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.cancel_connection), disconnectPendingIntent)
        /**
         * The chronometer counts up from connectedTime, in epoch milliseconds. For example, a
         * connectedTime 90 seconds in the past shows 01:30 and keeps ticking. In every other state
         * the timer is switched off.
         */
        if (status == ConnectionStatus.LEVEL_CONNECTED) {
            nbuilder.setWhen(connectedTime)
            nbuilder.setUsesChronometer(true)
        } else {
            nbuilder.setUsesChronometer(false)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            lpNotificationExtras(nbuilder, Notification.CATEGORY_SERVICE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nbuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
            // The shortcut id is set only when a uuid string is supplied.
            uuidString?.let { nbuilder.setShortcutId(it) }
        }

        /**
         * Null or empty ticker text leaves the ticker unset.
         */
        if (tickerText!=null && tickerText!="") {
            nbuilder.setTicker(tickerText)
        }


        val notification: Notification = nbuilder.notification

        mNotificationManager.notify(notificationId, notification)

        return ReturnNotif(notification, notificationId)
    }

    private fun getPendingIntent(): PendingIntent {
        val intent = Intent(context, Class.forName(openActivityClass))

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        // Request code 0 and no flags mean repeated calls with an equal intent get back the same
        // existing pending intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        return pendingIntent
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun lpNotificationExtras(nbuilder: Notification.Builder, category: String) {
        nbuilder.setCategory(category)
        nbuilder.setLocalOnly(true)
    }
    /**
     * Several states share an icon. LEVEL_CONNECTED gets the connected icon. The waiting-for-input
     * and both connecting states get the connecting icon. Everything else, including null via the
     * empty else branch, ends with the disconnected icon; for example, LEVEL_NONETWORK shows it.
     */
    private fun getIconByConnectionStatus(level: ConnectionStatus?): Int {
        when (level) {
            ConnectionStatus.LEVEL_CONNECTED -> return R.drawable.ic_wifi_conected
            ConnectionStatus.LEVEL_NOTCONNECTED -> return R.drawable.ic_wifi_disconnect2
            ConnectionStatus.LEVEL_AUTH_FAILED -> return R.drawable.ic_wifi_disconnect2
            ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT -> return R.drawable.ic_wifi_conecting2
            ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED -> return R.drawable.ic_wifi_conecting2
            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET -> return R.drawable.ic_wifi_conecting2
            ConnectionStatus.LEVEL_NONETWORK -> return R.drawable.ic_wifi_disconnect2
            ConnectionStatus.UNKNOWN_LEVEL -> return R.drawable.ic_wifi_disconnect2
            else -> {
            }
        }
        return R.drawable.ic_wifi_disconnect2
    }

    private fun runningOnAndroidTV(): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * Only in TV UI mode, this posts a short toast to the main thread as "name - msg". For
     * example, name "Office" and msg "Connected" give "Office - Connected".
     */
    private fun onTvNotification(msg: String, name: String) {
        val mainHandler = Handler(Looper.getMainLooper())
        var mlastToast: Toast? = null
        if (runningOnAndroidTV()) {
            mainHandler.post(Runnable {
                if (mlastToast != null) mlastToast!!.cancel()
                val text = String.format(Locale.getDefault(), "%s - %s", name, msg)
                mlastToast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
                mlastToast?.show()
            })
        }
    }

}
