/*
 * Connects MainFragment to shared state and services. The connection status is stored as a string
 * in PrefHelper preferences and read back through connectionState. The selected server comes from
 * the server DAO and goes to one of two callbacks. VpnFactory builds a RadVpn from the server's
 * type. Notifications are fetched from the API, and a dialog appears only when the response asks
 * for a popup.
 */
package com.valtavo.smartagent.view.main

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavo.helpers.commons.basicConfig
import com.valtavo.helpers.commons.doOnTry
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.model.interfaces.NotificationInterface
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.server.ServerModel
import com.valtavo.smartagent.vpn.RadVpn
import com.valtavo.smartagent.vpn.RadVpnListener
import com.valtavo.smartagent.vpn.VpnFactory
import java.util.Locale

class Controller(val fragment: MainFragment, val pref: PrefHelper = PrefHelper(fragment.requireContext()), val listener: MainListener? = null) {

     /**
      * Read from preferences on every access, so it returns whatever value the notify methods last
      * stored, such as "disconnect", which LanguageAdapter checks.
      */
     val connectionState get() = pref.connectionState

    private fun setConnectionState(state: String) {
        pref.connectionState = state
    }

    fun notifyVpnConnected() {
        setConnectionState("connected")
    }

    fun notifyVpnConnecting() {
        setConnectionState("connecting")
    }

    fun notifyVpnDisconnect() {
        setConnectionState("disconnect")
    }

    // Spins the view endlessly by restarting the animation after each turn
    fun rotateAnimation(view: View){
        // The rotation is reset to 0 before each restart so that rotating to 359 again makes a
        // full turn; otherwise the view would already be at 359 and would not move.
        view.animate().setDuration(3000).rotation(359f).withEndAction {
            view.rotation = 0f
            rotateAnimation(view)
        }
    }

    /**
     * If no server is selected and onServerNotSelected is null, nothing runs.
     */
    fun doWithSelectedVpn(onServerSelected: (ServerModel) -> Unit, onServerNotSelected: (() -> Unit)? = null) {
        val serverModel = Provider.provideServerDao().getSelectedServer()
        if (serverModel == null) {
            onServerNotSelected?.invoke()
        } else {
            onServerSelected.invoke(serverModel)
        }
    }

    fun generateRadVpn(server: ServerModel, listener: RadVpnListener): RadVpn {
        // serverType is lowercased before VpnFactory picks the implementation.
        return VpnFactory(fragment.requireContext()).get(server.serverType.lowercase(Locale.ROOT), listener)
    }

    fun getNotifications() {
        // The disposable returned by subscribeWith is handed to fragment.subcribe.
        fragment.subcribe(Provider.provideApiRepo().getNotifications().subscribeWith(object : ResponseHelper<ConfigResponse>(fragment.requireActivity(), false, false) {
            override fun onResponseOk(response: ConfigResponse) {
                // Responses that are not popups are ignored.
                if (response.isPopup()) {
                    showNotificationDialog(response)
                }
            }
        }))
    }

    private fun showNotificationDialog(model: NotificationInterface){
        val dialog = Dialog(fragment.requireContext())
        dialog.basicConfig(R.layout.dialog_notification, false)
        // The title and message are chosen by the fragment's current language.
        val lang = fragment.getLanguage()
        dialog.findViewById<TextView>(R.id.tvNotificationTitle).text = model.getTitle(lang)
        dialog.findViewById<TextView>(R.id.tvNotificationMsg).text = model.getMsg(lang)

        dialog.findViewById<LinearLayout>(R.id.btnOkDialog).setOnClickListener {
            dialog.dismiss()
        }

        doOnTry({
            dialog.show()
        })
    }
}
