/*
 * Runs the main VPN screen. It keeps the connection state as one of the strings "disconnect",
 * "connecting" or "connected" in vpnState, passes each change to the Controller, and redraws the
 * connect button, the pulse and the info panels from that state. A tap on the connect button goes
 * through connectBaseOnState to connect or disconnect. The RadVpn built by the Controller reports
 * back through the RadVpnListener callbacks, which change vpnState and start or stop the
 * connection timer. The start time and the last byte counts are saved in PrefHelper, so
 * checkVpnOnStart can bring back the connected view and the timer after a restart.
 */
package com.valtavo.smartagent.view.main

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavo.helpers.base.BaseFragment
import com.valtavo.helpers.commons.changeTo
import com.valtavo.helpers.commons.changeVisibility
import com.valtavo.helpers.commons.delayEach
import com.valtavo.helpers.commons.doOnTry
import com.valtavo.helpers.commons.filterByProtocol
import com.valtavo.helpers.commons.getProtocolIcon
import com.valtavo.helpers.commons.getProtocols
import com.valtavo.helpers.commons.isPer
import com.valtavo.helpers.commons.networkSchedulers
import com.valtavo.helpers.commons.setEventBus
import com.valtavo.helpers.commons.setTextWithAnimation
import com.valtavo.helpers.commons.setTintColorWithAnimation
import com.valtavo.helpers.commons.showToast
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.helper.TimeCounter
import com.valtavo.smartagent.helper.commons.isConnectedToVpn
import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.model.events.UpdateMainEvent
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.menu.MenuFragment
import com.valtavo.smartagent.view.protocol.ProtocolFragment
import com.valtavo.smartagent.view.server.ServerFragment
import com.valtavo.smartagent.view.server.ServerModel
import com.valtavo.smartagent.view.test.TestFragment
import com.valtavo.smartagent.vpn.IKEv2Helper
import com.valtavo.smartagent.vpn.OpenVpnHelper
import com.valtavo.smartagent.vpn.RadVpn
import com.valtavo.smartagent.vpn.RadVpnListener
import com.valtavo.smartagent.vpn.RadVpnModel
import com.valtavo.smartagent.vpn.units.OpenVpnConfigConverter

import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ProfileManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.main_fragment.*

import org.greenrobot.eventbus.Subscribe

import pl.bclogic.pulsator4droid.library.PulsatorLayout

import timber.log.Timber

/**
 * Passes itself to the Controller as its listener and to generateRadVpn as the RadVpnListener, so
 * Controller results and VPN events both arrive back in this fragment.
 */
class MainFragment : BaseFragment(), RadVpnListener, MainListener {

    companion object {
        /**
         * Request codes for activity results; onActivityResult acts only on IMPORT_OPEN_VPN_CODE.
         */
        val PERMISSION_VPN_CODE: Int = 100
        val PERMISSION_STORAGE_CODE: Int = 101
        val IMPORT_OPEN_VPN_CODE: Int = 102
    }

    /**
     * Assigned in onActivityCreated. Any click handler or callback that runs before then throws
     * UninitializedPropertyAccessException, so keep that assignment first.
     */
    lateinit var controller: Controller

    /**
     * check for first time when onResume is active(to prevent from Double onResume())
     */
    var onResumeFlag: Boolean = false

    /**
     * Stays null until connect, checkVpnOnStart or fixBugOpenVpnConnect builds one for the
     * selected server. Every call on it uses ?., so nothing happens while it is null.
     */
    var radVpn: RadVpn? = null

    /**
     * counter subscription
     */
    var timeDisposable: Disposable? = null

    /**
     * connection state :
     * disconnect , connected, connecting
     */
    var vpnState: String = "disconnect"

    /**
     * Holds "dark" until onActivityCreated replaces it with the theme from SettingsPrefHelper.
     */
    var appTheme: String = "dark"

    /**
     * time counter for showing time of connection
     */
    var counter: TimeCounter = TimeCounter()

    /**
     * Registers with the event bus while the view exists and unregisters in onDestroyView, so
     * onUpdateViews only touches views that are inflated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setEventBus(this, true)

        // Marks the app as running in preferences each time the view is created; the log line
        // reads the value back to confirm it.
        PrefHelper(requireContext()).isAppOn = true
        Timber.e("onCreateView isAppOn ${PrefHelper(requireContext()).isAppOn}")
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        setEventBus(this, false)
    }

    /**
     * Disposes the timer subscription so the counter stops calling setTimer after the fragment is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeDisposable?.dispose()
    }

    /**
     * The order matters. The controller must exist before clicks, animations and the state read.
     * The state is read before checkVpnOnStart, which may reset it to "disconnect".
     * onStatusChanged then draws whatever state remains.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controller = Controller(this, listener = this)
        appTheme = SettingsPrefHelper(requireContext()).getTheme()
        clicks()
        animations()
        // The starting state comes from the Controller's stored connectionState and may still hold
        // the value from an earlier session.
        vpnState = controller.connectionState
        notifyVpnStateChanged()
        checkVpnOnStart()
        onStatusChanged()

        controller.getNotifications()
    }

    /**
     * check if vpn is connect
     * might be because of app restart
     */
    private fun checkVpnOnStart() {
        // The connected view is restored only when the stored state is "connected" and the system
        // also reports an active VPN. For example, a stored "connected" with isConnectedToVpn()
        // false goes to the else branch, tells the Controller about the disconnect and resets
        // vpnState.
        if (vpnState == "connected") {
            if (isConnectedToVpn()) {
                Timber.e("phone is Connected To Vpn")
                // Rebuilds radVpn for the selected server. For IKEv2 and OpenVPN helpers it also
                // asks them to restore their state from a RadVpnModel of that server, so later
                // disconnect calls reach a live helper.
                controller.doWithSelectedVpn({
                    controller.generateRadVpn(it, this@MainFragment).apply {
                        radVpn = this
                        if (radVpn is IKEv2Helper) {
                            (radVpn as IKEv2Helper).restoreVpnState(
                                RadVpnModel(it)
                            )
                        }

                        if (radVpn is OpenVpnHelper) {
                            (radVpn as OpenVpnHelper).restoreVpnState(
                                RadVpnModel(it)
                            )
                        }
                    }
                })
                // Fills both panels, resumes the timer from the saved startTime, and shows the
                // last saved byte counts until new ones arrive.
                config()
                configConnected()
                runTimer()
                onVpnConnectedBytes(
                    PrefHelper(requireActivity()).lastReceiveByte,
                    PrefHelper(requireActivity()).lastSendByte
                )
            } else {
                Timber.e("phone is NOT Connected To Vpn")
                controller.notifyVpnDisconnect()
                vpnState = "disconnect"
                notifyVpnStateChanged()
                config()
            }
        } else {
            Timber.e("checkVpnOnStart() -> status is $vpnState")
            controller.notifyVpnDisconnect()
            vpnState = "disconnect"
            notifyVpnStateChanged()
            config()
            // Refreshes the server list into the DAO; the callback is empty because only the
            // stored list matters here.
            updateServers { }
        }
    }

    /**
     * config views when vpn is disconnect
     */
    private fun config() {
        // Runs on the UI thread through the activity. If the fragment is detached, activity is
        // null and nothing is drawn.
        activity?.runOnUiThread {
            val protocolName = SettingsPrefHelper(requireActivity()).getProtocol()
            tvProtocol.text = protocolName
            ivProtocol.setImageResource(getProtocolIcon(protocolName))
            // The "OboPlus" protocol shows the smart icon in place of a protocol icon.
            if (protocolName == "OboPlus") {
                ivProtocolSmart.visibility = View.VISIBLE
                ivProtocol.visibility = View.GONE
            } else {
                ivProtocolSmart.visibility = View.GONE
                ivProtocol.visibility = View.VISIBLE
            }

            // With no selected server the panel shows the smart-location label. Otherwise it shows
            // the country icon, plus the Persian name when the language isPer and the plain name
            // for any other language.
            val selectedServer: ServerModel? = Provider.provideServerDao().getSelectedServer()
            if (selectedServer == null) {
                ivServer.visibility = View.GONE
                ivServerSmart.visibility = View.VISIBLE
                tvServer.text = getString(R.string.smart_location)
            } else {
                ivServer.visibility = View.VISIBLE
                ivServerSmart.visibility = View.GONE
                selectedServer.loadCountryIconInImageView(ivServer)
                if (getLanguage().isPer()) tvServer.text = selectedServer.persianName
                else tvServer.text = selectedServer.name
            }
        }
    }

    /**
     * config views when vpn is connected
     */
    private fun configConnected() {
        activity?.runOnUiThread {
            val protocolName = SettingsPrefHelper(requireActivity()).getProtocol()
            tvConncetedProtocol.text = protocolName
            ivConncetedProtocol.setImageResource(getProtocolIcon(protocolName))
            val selectedServer: ServerModel? = Provider.provideServerDao().getSelectedServer()
            // selectedServer may be null here; the server text is then set to null and no icon is
            // loaded.
            if (getLanguage().isPer()) tvConnectedServer.text = selectedServer?.persianName
            else tvConnectedServer.text = selectedServer?.name
            selectedServer?.loadCountryIconInImageView(ivConnectedServer)
        }
    }

    /*
    * update views on UpdateMainEvent
    */
    @Subscribe
    fun onUpdateViews(event: UpdateMainEvent) {
        // Picks which panel to redraw from the current state; "connecting" is drawn with the
        // disconnected panel.
        if (vpnState == "connected") {
            configConnected()
        } else {
            config()
        }
    }

    /**
     * retrieve and switch connection states
     * connecting , disconnect , connected
     * then update views base on states
     */
    private fun onStatusChanged(state: String = vpnState) {
        // Any string other than the three known states changes nothing.
        activity?.runOnUiThread {
            // Each branch animates the icon tint from the previous state's color to the new one.
            // The "connecting" branch changes only the button and pulse, so the panels keep
            // whatever the previous state showed.
            when (state) {
                "disconnect" -> {
                    // changeVisibility takes a gravity, which appears to set the edge each
                    // container enters or leaves from.
                    connectedViewsContainer.changeVisibility(View.GONE, Gravity.BOTTOM)
                    lnrSmartContainer.changeVisibility(View.VISIBLE, Gravity.BOTTOM)
                    timeContainer.changeVisibility(View.GONE, Gravity.CENTER)
                    lnrConnectCircle.background =
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.border_disconnect
                        )
                    tvConnectLabel.setTextWithAnimation(getString(R.string.start))
                    ivConnectIcon.setTintColorWithAnimation(
                        R.color.connected_start_color,
                        R.color.disconnect_start_color
                    )
                    // The pulse color is changed through changeColor, which removes and re-adds
                    // the pulsator.
                    changeColor(
                        pulseView,
                        R.color.disconnect_end_color
                    )
                }

                "connecting" -> {
                    lnrConnectCircle.background =
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.border_connecting
                        )
                    tvConnectLabel.setTextWithAnimation(getString(R.string.wait))
                    ivConnectIcon.setTintColorWithAnimation(
                        R.color.disconnect_start_color,
                        R.color.connecting_end_color
                    )
                    changeColor(
                        pulseView,
                        R.color.connecting_start_color
                    )

                }
                "connected" -> {
                    connectedViewsContainer.changeVisibility(View.VISIBLE, Gravity.BOTTOM)
                    lnrSmartContainer.changeVisibility(View.GONE, Gravity.BOTTOM)
                    timeContainer.changeVisibility(View.VISIBLE, Gravity.CENTER)
                    lnrConnectCircle.background =
                        ContextCompat.getDrawable(
                            requireActivity(),
                            R.drawable.border_connected
                        )
                    tvConnectLabel.setTextWithAnimation(getString(R.string.stop))
                    ivConnectIcon.setTintColorWithAnimation(
                        R.color.connecting_end_color,
                        R.color.connected_start_color
                    )
                    changeColor(
                        pulseView,
                        R.color.connected_start_color
                    )
                }

            }
        }
    }

    /**
     * init animations views
     */
    private fun animations() {
        // Rotation and pulse both start once and keep running; state changes only recolor them.
        controller.rotateAnimation(lnrConnectCircle)
        pulseView.start()
    }

    /**
     * init click actions
     */
    private fun clicks() {
        ivMenu.setOnClickListener {
            openMenu()
        }
        lnrSmartPlus.setOnClickListener {

            // The protocol screen opens only while disconnected; in the other two states a logout
            // error toast is shown.
            if (vpnState != "disconnect") {
                showToast(getString(R.string.logout_error))
            } else {
                openSmartPlus()
            }
        }

        lnrSmartLocation.setOnClickListener {
            val protocol = SettingsPrefHelper(requireContext()).getProtocol()
            // With "OboPlus" the server is picked by smartConnect, so the location list is not
            // opened.
            if (protocol == "OboPlus") {
                Timber.e("protocol is $protocol (default) so don't need to show locations")
            } else {
                if (vpnState != "disconnect") {
                    showToast(getString(R.string.logout_error))
                } else {
                    openSmartLocation()
                }
            }
        }

        lnrConnect.setOnClickListener {
            connectBaseOnState(vpnState)
        }

        lnrConnect.setOnLongClickListener {
            when (vpnState) {
                "connected" -> {
                }
            }
            // Returning false leaves the long-click unconsumed.
            return@setOnLongClickListener false
        }

    }

    /**
     * take action base on vpnState
     */
    private fun connectBaseOnState(status: String) {
        // A tap during "connecting" also calls disconnect, so a second tap cancels an attempt in
        // progress.
        when (status) {
            "disconnect" -> connect()
            "connected" -> disconnect()
            "connecting" -> disconnect()
        }
    }

    /**
     * disconnect
     * radVpn.disconnect()
     * controller.notifyVpnDisconnect()
     * onStatusChanged()
     */
    private fun disconnect() {
        // The helper is disconnected first, then the state changes. The Controller is told before
        // the button is redrawn.
        radVpn?.disconnect()
        vpnState = "disconnect"
        notifyVpnStateChanged()
        controller.notifyVpnDisconnect()
        onStatusChanged()
    }

    /**
     * connect
     * check SelectedServer
     * ->  null? (-onSmartConnect)
     * ->  not null? (-generate RadVpn connect base on selected server address)
     */
    private fun connect() {
        // The first lambda gets the selected server and starts it directly. The second runs
        // smartConnect. For the server it picks, that path clears earlier selections, marks the
        // server selected by address, redraws the panel and starts it.
        controller.doWithSelectedVpn(
            this@MainFragment::startRadVpn
        ) {
            smartConnect {
                Provider.provideServerDao().removeSelectedServers()
                Provider.provideServerDao().selectServer(it.address)
                config()
                startRadVpn(it)
            }
        }
    }

    /**
     * base on selected vpn we start radVpn
     */
    private fun startRadVpn(serverModel: ServerModel) {
        // generateRadVpn chooses the helper type for this server. prepare starts the flow that
        // later calls onOpenVpnPrepared or onVpnReady.
        radVpn = controller.generateRadVpn(serverModel, this@MainFragment)
        radVpn?.prepare(RadVpnModel(serverModel))
    }

    /**
     * connect base on selected protocol
     * auto select random protocol or server
     */
    private fun smartConnect(doOnSelectServer: (ServerModel) -> Unit) {

        // This is a var because "OboPlus" is replaced by a random concrete protocol from
        // getProtocols(…, false). That protocol is saved in settings, so later connects use it
        // instead of picking again. The selection is also cleared so a server of the new protocol
        // is chosen.
        var protocol = SettingsPrefHelper(requireActivity()).getProtocol()

        if (protocol == "OboPlus") {
            val protocolModel = getProtocols(requireActivity(), false).random()
            SettingsPrefHelper(requireActivity()).setProtocol(protocolModel.name)
            protocol = protocolModel.name
            Provider.provideServerDao().removeSelectedServers()
        }

        // Runs only when no server is selected; otherwise doOnSelectServer is never called.
        if (Provider.provideServerDao().getSelectedServer() == null) {

            // When the DAO holds no servers, they are fetched first, and the callback filters the
            // fresh list by protocol.
            if (Provider.provideServerDao().getServers().isEmpty()) { // servers are empty
                updateServers { serverList ->
                    val filteredServers = serverList.filterByProtocol(protocol)
                    if (filteredServers.isNotEmpty()) {
                        doOnSelectServer(filteredServers.random())
                    } else {
                        Timber.e("smartConnect : no server found ")
                    }
                }
            } else if (Provider.provideServerDao().getServers().filterByProtocol(protocol).isNotEmpty()) {
                // A random server is drawn from those matching the protocol; with none, only a log
                // line is written.
                doOnSelectServer(Provider.provideServerDao().getServers().filterByProtocol(protocol).random())
            } else {
                Timber.e("smartConnect : no server found ")
            }

        }
    }

    private fun updateServers(doOnUpdate: (List<ServerModel>) -> Unit) {
        // The DAO is filled before doOnUpdate runs, so code in the callback reads the new servers.
        // The callback is called only from onResponseOk.
        Provider.provideApiRepo().getServers().subscribeWith(
            object : ResponseHelper<ConfigResponse>(requireActivity()) {
                override fun onResponseOk(response: ConfigResponse) {
                    Provider.provideServerDao().insert(response.getServers())
                    doOnUpdate(response.getServers())
                }
            }
        ).subcribe()
    }

    /**
     * change color of pulse-view
     */
    private fun changeColor(pulsator: PulsatorLayout, color: Int) {
        // The pulsator is removed before its color changes and re-added at index 0, so it stays
        // behind the other children. removeViewInLayout does not request a layout pass.
        lnrConnect.removeViewInLayout(pulsator)
        pulsator.color = ContextCompat.getColor(requireActivity(), color)
        lnrConnect.addView(pulsator, 0)

    }

    /**
     * run timer / start to count
     */
    private fun runTimer() {
        // Both values come from elapsedRealtime, which counts from boot. For example, a startTime
        // of 1,000,000 and a current value of 1,125,000 give 125,000 ms, which is 125 seconds.
        val passedTime: Long =
            SystemClock.elapsedRealtime() - PrefHelper(requireActivity()).startTime
        val passedSecond: Long = TimeUnit.MILLISECONDS.toSeconds(passedTime)

        setTimer(counter.getClockBySec(passedSecond))
        // The old counter and subscription are stopped before a new one starts, so two counters
        // never update the views at the same time.
        counter.stop()
        timeDisposable?.let { despose(it) }
        counter.setSecondCount(passedSecond.toInt())
        // Ticks are moved to the main thread before setTimer writes the text views.
        timeDisposable = counter.countTime()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    setTimer(it)
                }, {
                    it.printStackTrace()
                })

        counter.start()
    }

    /**
     * update timer views
     */
    private fun setTimer(clock: TimeCounter.RClock = TimeCounter.RClock("00", "00", "00")) {
        // tvHour is null once the view is destroyed, so the check skips late ticks. The default
        // clock sets every field to "00".
        activity?.runOnUiThread {
            if (tvHour != null) {
                tvHour.text = clock.hour
                tvMinute.text = clock.minute
                tvSecond.text = clock.second
            }
        }

    }

    /**
     * stop timer
     */
    private fun stopTimer() {
        // The display is reset to "00" before the counter stops and the subscription is disposed.
        setTimer()
        counter.stop()
        timeDisposable?.dispose()
    }

    /**
     * open menu
     */
    private fun openMenu() {
        parentFragmentManager.changeTo(
            R.id.mainContainer,
            MenuFragment(),
            true,
            getPageAnimationGravity(true)
        )
    }

    /**
     * open protocol
     */
    private fun openSmartPlus() {
        parentFragmentManager.changeTo(
            R.id.mainContainer,
            ProtocolFragment(),
            true,
            Gravity.BOTTOM
        )
    }

    /**
     * open server
     */
    private fun openSmartLocation() {
        parentFragmentManager.changeTo(
            R.id.mainContainer,
            ServerFragment.newInstance(),
            true,
            Gravity.BOTTOM
        )
    }

    /**
     * open Test fragment
     */
    private fun openTestFragment() {
        parentFragmentManager.changeTo(
            R.id.mainContainer,
            TestFragment(),
            true,
            Gravity.BOTTOM
        )
    }

    private fun getPageAnimationGravity(isMenu: Boolean): Int {
        // For language "us" the menu animates from START. For any other language the direction
        // flips, so the menu comes from END.
        val isUs = SettingsPrefHelper(requireActivity()).getLanguage() == "us"
        val isStart = if (isUs) isMenu else !isMenu
        return if (isStart) {
            Gravity.START
        } else {
            Gravity.END
        }
    }

    // ######################## OVERRIDES

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            IMPORT_OPEN_VPN_CODE -> {
                // The imported profile is loaded by the UUID in the result. If data is null, the
                // UUID is null too.
                val profileUUID = data?.getStringExtra(VpnProfile.EXTRA_PROFILEUUID)
                Timber.e("profileUUID $profileUUID")
                val profile = ProfileManager.get(activity, profileUUID)
                var selectedServer: ServerModel? = null
                // selectedServer gets the selected server from the first lambda; the second lambda
                // is empty and leaves it null.
                controller.doWithSelectedVpn({
                    selectedServer = it
                }, {

                })
                // The loaded profile and the server go to the helper together as one RadVpnModel.
                radVpn?.ready(
                    RadVpnModel(profile, selectedServer)
                )
            }
        }
    }

    override fun onVpnReady(vpn: RadVpnModel) {
        Timber.e("onVpnReady")
        // The model passed back from the helper is handed straight to connect.
        radVpn?.connect(vpn)
    }

    override fun onOpenVpnPrepared(file: File) {
        Timber.e("onOpenVpnPrepared")
        // radImport turns the prepared file into a saved profile. Its callback pairs that profile
        // with the selected server, found the same way as in onActivityResult, and calls ready.
        OpenVpnConfigConverter(requireContext()).radImport(file, saveProfile = true) { profile ->

            var selectedServer: ServerModel? = null
            controller.doWithSelectedVpn({
                selectedServer = it
            }, {

            })

            radVpn?.ready(
                RadVpnModel(profile, selectedServer)
            )

        }

        // Starts a round of checks that mark the fragment connected if the OpenVPN helper or the
        // system reports a live VPN.
        fixBugOpenVpnConnectHandler()
    }

    override fun onVpnConnectedBytes(byteIn: String, byteOut: String) {
        activity?.runOnUiThread {
            // Checks for a null view so callbacks that arrive after the view is gone are skipped.
            if (tvConnectedUpload != null) {
                tvConnectedDownload.text = byteIn
                tvConnectedUpload.text = byteOut
            }
        }

        // requireActivity throws when the fragment is detached; doOnTry wraps that case while the
        // counts are saved for checkVpnOnStart.
        doOnTry {
            PrefHelper(requireActivity()).lastReceiveByte = byteIn
            PrefHelper(requireActivity()).lastSendByte = byteOut
        }

    }

    override fun onVpnConnected() {
        // The guard makes repeated calls harmless. Polling and onResume can call this many times
        // while already connected.
        if (vpnState == "connected") {
            Timber.i("vpn already CONNECTED")
        } else {
            vpnState = "connected"
            notifyVpnStateChanged()
            controller.notifyVpnConnected()
            onStatusChanged()
            configConnected()
            // The byte display is reset to "0 kb" before real counts arrive.
            onVpnConnectedBytes("0 kb", "0 kb")
            doOnTry {
                // startTime is saved before runTimer, so the timer starts at about zero seconds.
                PrefHelper(requireActivity()).startTime = SystemClock.elapsedRealtime()
            }
            runTimer()
            notifyVpnStateChanged()
        }


    }

    override fun onVpnConnecting() {
        // A duplicate "connecting" event is only logged; it does not redraw or notify again.
        if (vpnState == "connecting") {
            Timber.i("vpn already CONNECTING")
        } else {
            vpnState = "connecting"
            notifyVpnStateChanged()
            controller.notifyVpnConnecting()
            onStatusChanged()
        }

    }

    override fun onVpnDisconnected() {
        // Only a real change stops the timer. If vpnState is already "disconnect", nothing else
        // happens.
        if (vpnState == "disconnect") {
            Timber.i("vpn already DISCONNECT")
        } else {
            vpnState = "disconnect"
            notifyVpnStateChanged()
            controller.notifyVpnDisconnect()
            onStatusChanged()
            stopTimer()
        }
    }

    override fun onVpnError(msg: String) {
        Timber.e(msg)
    }


    /**
     * just for check vpnState in each step
     */
    private fun notifyVpnStateChanged() {
        // Only writes the current state to the log.
        Timber.e("VPN STATE CHANGE TO $vpnState")
    }

    override fun onResume() {
        super.onResume()
        // The first onResume only sets the flag. Each later one re-checks whether an OpenVPN
        // connection came up while the fragment was paused.
        if (onResumeFlag) {
            fixBugOpenVpnConnect()
        } else onResumeFlag = true
    }

    override fun onNotificationCount(count: Int) {
        //not in use
    }

    private fun fixBugOpenVpnConnectHandler() {
        // Emits 30 items paced by delayEach with 1 second arguments. Each item calls
        // fixBugOpenVpnConnect, which does nothing once the state is "connected".
        Observable.range(0, 30).networkSchedulers().delayEach(
            1,
            TimeUnit.SECONDS
        ).subscribe(
            {
                fixBugOpenVpnConnect()
            }, {
                it.printStackTrace()
            }
        ).subcribe()
    }

    //fix for openVpn bug onVpnConnect.....
    private fun fixBugOpenVpnConnect() {
        // If radVpn is null, it is built for the selected server, and an OpenVPN helper restores
        // its state. Then, if the helper's isVpnConnected or the system reports a VPN,
        // onVpnConnected runs; its own guard absorbs repeats.
        if (vpnState != "connected") {
            controller.doWithSelectedVpn({
                if (radVpn == null) {
                    radVpn = controller.generateRadVpn(it, this@MainFragment)
                    if (radVpn is OpenVpnHelper) {
                        (radVpn as OpenVpnHelper).restoreVpnState(
                            RadVpnModel(it)
                        )
                    }
                }

                if (radVpn is OpenVpnHelper) {
                    if ((radVpn as OpenVpnHelper).isVpnConnected(RadVpnModel(it)) || isConnectedToVpn()) {
                        onVpnConnected()
                    } else {
                        Timber.e("fixBugOpenVpnConnect => vpn connected is FALSE")
                    }
                } else {
                    Timber.e("fixBugOpenVpnConnect => radVpn not instant of OpenVpnHelper")
                }
            })

        } else {
            Timber.i("fixBugOpenVpnConnect => vpnState is connected ALREADY")
        }
    }

    /**
     * The JVM name keeps this extension, which compiles to a one-argument method taking a
     * Disposable, from clashing with the inherited subcribe(Disposable) it delegates to.
     */
    @JvmName("subcribeThis")
    private fun Disposable.subcribe() = subcribe(this)

    /**
     * Walks the view tree recursively and recolors only TextView leaves; other leaf views are left
     * as they are. color is a resolved color value for setTextColor, not a resource id.
     */
    private fun changer(view: View, color: Int) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                changer(
                    childView,
                    color
                )
            }
        } else if (view is TextView) {
            view.setTextColor(color)
        }
    }
}
