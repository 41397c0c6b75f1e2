/*
 * Tests the VPN helpers one at a time, without the main screen: which helper VpnFactory builds,
 * what each helper does offline, how engine states and byte counts become listener callbacks, the
 * kept helper instances, TimeCounter and the SI byte formatter. Each callback reaches the helper's
 * listener, which appends a short line to events, and idleUntil(n) idles until n lines have
 * arrived. The engine services are built and bound before the helpers that bind to them. Tests
 * that swap the Rx computation scheduler have it reset after them.
 */
package com.valtavo.smartagent

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper

import com.valtavo.helpers.commons.ExtensionsUtils.humanReadableByteCountSI
import com.valtavo.smartagent.helper.TimeCounter
import com.valtavo.smartagent.view.login.LoginActivity
import com.valtavo.smartagent.view.server.ServerModel
import com.valtavo.smartagent.vpn.CiscoHelper
import com.valtavo.smartagent.vpn.IKEv2Helper
import com.valtavo.smartagent.vpn.OpenVpnHelper
import com.valtavo.smartagent.vpn.RadVpnListener
import com.valtavo.smartagent.vpn.RadVpnModel
import com.valtavo.smartagent.vpn.VpnFactory

import app.openconnect.core.OpenVpnService as CiscoService
import app.openconnect.core.ProfileManager
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConnectionStatus

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import org.strongswan.android.logic.VpnStateService

/** The rules the connect jobs rest on: helper choice, state and byte reporting, timer, figures. */
class VpnHelpersTest : AppTest() {
    private val app = App.instance

    /** Each callback as a short line, in order. */
    private val events = ArrayList<String>()
    /**
     * Callbacks are recorded as lines such as "ready ::1", "error cisco : …" and "1.5 kB/20 B", in
     * the order they arrive.
     */
    private val listener = object : RadVpnListener {
        override fun onVpnConnected() { events.add("connected") }
        override fun onVpnReady(vpn: RadVpnModel) { events.add("ready ${vpn.address}") }
        override fun onOpenVpnPrepared(file: File) { events.add("prepared") }
        override fun onVpnDisconnected() { events.add("disconnected") }
        override fun onVpnConnectedBytes(byteIn: String, byteOut: String) { events.add("$byteIn/$byteOut") }
        override fun onVpnConnecting() { events.add("connecting") }
        override fun onVpnError(msg: String) { events.add("error $msg") }
    }

    /**
     * With null the active network has no transport at all, which the helpers treat as offline;
     * VPN consent is always granted.
     */
    private fun online(transport: Int?) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        transport?.let { shadowOf(caps).addTransportType(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        ShadowVpnService.setPrepareResult(null)
    }

    /**
     * Waits for at least count events, so later checks must also check the exact count where it
     * matters.
     */
    private fun idleUntil(count: Int) = TestHost.idleUntil { events.size >= count }

    /** The engine service, its binder answering bindService as Android would. */
    private fun <T : android.app.Service> service(type: Class<T>): T {
        val service = Robolectric.buildService(type).create().get()
        val bind = Intent(app, type)
        // Unlike the main-screen tests, no action is set on the bind intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(app, type), service.onBind(bind))
        return service
    }

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    @Test
    fun factoryPicksTheHelperByLowercaseTypeAndRefusesOthers() {
        // Registered before the factory builds helpers, so a bind the Cisco helper makes reaches a
        // service.
        service(CiscoService::class.java)
        val factory = VpnFactory(app)
        assertTrue(factory.get("openvpn", listener) is OpenVpnHelper)
        assertTrue(factory.get("cisco", listener) is CiscoHelper)
        assertTrue(factory.get("ikev2", listener) is IKEv2Helper)
        // Types match only in lower case: the mixed-case "OpenVpn", an unknown "l2tp" and an empty
        // type each throw IllegalArgumentException.
        for (type in listOf("OpenVpn", "l2tp", ""))
            assertTrue(runCatching { factory.get(type, listener) }.exceptionOrNull() is IllegalArgumentException)
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("tr")) // where "I" lowercases to a dotless "ı"
        try {
            // Still IKEv2 under Turkish rules, so the type match does not depend on the default
            // locale's case mapping.
            assertTrue(factory.get("ikev2", listener) is IKEv2Helper)
        } finally {
            Locale.setDefault(locale)
        }
        // a model without a server has the address "ERROR": the helpers refuse it
        val noServer = RadVpnModel(VpnProfile())
        // The model gives the string "null" as its name and a real null path.
        assertEquals(listOf("ERROR", "null", null), listOf(noServer.address, noServer.addressName, noServer.path))
        CiscoHelper(app, listener).prepare(noServer)
        IKEv2Helper(app, listener).prepare(noServer)
        // Each helper reports the error once, with its own prefix, and nothing else.
        assertEquals(listOf("error cisco : ADDRESS IS NOT DEFINED", "error IKEv2 : ADDRESS IS NOT DEFINED"), events)
    }

    @Test
    fun withoutNetworkNoHelperStartsAnything() {
        online(null)
        service(CiscoService::class.java)
        val ikev2 = service(VpnStateService::class.java)
        val server = ServerModel("127.0.0.1", "Cisco", "Location : France", "فرانسه")
        // The download URL points at port 1 of the local host; offline, no "prepared" event
        // follows.
        OpenVpnHelper(app, listener).prepare(RadVpnModel(ServerModel("http://127.0.0.1:1/a.ovpn", "OpenVpn", "", "")))
        CiscoHelper(app, listener).connect(RadVpnModel(server))
        IKEv2Helper(app, listener).prepare(RadVpnModel(server))
        idleUntil(1)
        // The one event is IKEv2's ready: readying needs no network, while OpenVPN's download and
        // Cisco's connect report nothing.
        assertEquals(listOf("ready 127.0.0.1"), events)
        assertEquals(VpnStateService.State.DISABLED, ikev2.state)
        // Drains the recorded started intents; only bind intents, which carry no extras, may be
        // among them, so no engine was started.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.extras != null })
        online(NetworkCapabilities.TRANSPORT_ETHERNET)
        // An Ethernet transport counts as online too.
        assertTrue(OpenVpnHelper(app, listener).check())
    }

    @Test
    fun openVpnLevelsMapToScreenStates() {
        val helper = OpenVpnHelper(app, listener)
        // Each level is written as a marker line before its callback, so a level that gives no
        // callback shows as a marker followed at once by the next one.
        for (level in ConnectionStatus.values()) {
            events.add("$level:")
            helper.updateState("", "", 0, level, null)
        }
        // 1500 bytes in and 20 out become "1.5 kB/20 B".
        helper.updateByteCount(1500, 20, 0, 0)
        helper.destroy()
        // Connected gives connected; no-server-reply-yet and waiting-for-input give connecting;
        // no-network, not-connected and auth-failed give disconnected; paused, server-replied,
        // start and unknown give nothing.
        assertEquals(listOf("LEVEL_CONNECTED:", "connected", "LEVEL_VPNPAUSED:", "LEVEL_CONNECTING_SERVER_REPLIED:",
            "LEVEL_CONNECTING_NO_SERVER_REPLY_YET:", "connecting", "LEVEL_NONETWORK:", "disconnected",
            "LEVEL_NOTCONNECTED:", "disconnected", "LEVEL_START:", "LEVEL_AUTH_FAILED:", "disconnected",
            "LEVEL_WAITING_FOR_USER_INPUT:", "connecting", "UNKNOWN_LEVEL:", "1.5 kB/20 B"), events)
    }

    @Test
    fun ciscoReportsStateChangesAndChangedByteFigures() {
        online(NetworkCapabilities.TRANSPORT_WIFI)
        val service = service(CiscoService::class.java)
        val helper = CiscoHelper(app, listener)
        // Starts the service as the helper would, with the UUID of a profile created for
        // localhost.
        service.onStartCommand(Intent().putExtra("app.openconnect.UUID", ProfileManager.create("localhost").uuid.toString()), 0, 1)
        // Connecting, connected and the first figures "0 B/0 B" arrive from the service's own
        // state changes.
        idleUntil(3)
        // Figures unchanged since the last report: nothing is added.
        helper.connector.onUpdate(service)
        service.stats.rxBytes = 1500
        helper.connector.onUpdate(service)
        // 1520 bytes also format as "1.5 kB", the same text as 1500, so nothing is reported.
        service.stats.rxBytes = 1520 // the same figure as text: not reported
        helper.connector.onUpdate(service)
        service.stopVPN()
        idleUntil(5)
        // Only changed figure texts appear, between connected and disconnected.
        assertEquals(listOf("connecting", "connected", "0 B/0 B", "1.5 kB/0 B", "disconnected"), events)
    }

    @Test
    fun ikev2ReportsItsStatesAndCountsWhileConnected() {
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        online(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false) // Android calls it only when the service dies
        service(VpnStateService::class.java)
        val helper = IKEv2Helper(app, listener)
        /** Readies and connects, then waits for the first figures: four callbacks. */
        fun session(vpn: RadVpnModel) {
            helper.prepare(vpn)
            idleUntil(1)
            helper.connect(vpn)
            idleUntil(3)
            TestHost.idleUntil { time.advanceTimeBy(5, TimeUnit.SECONDS); events.size == 4 }
        }
        session(RadVpnModel(ServerModel("::1", "IKev2", "Location : Canada", "کانادا")))
        helper.disconnect()
        // A minute of scheduler time after disconnect would give figures again if the polling were
        // still running.
        time.advanceTimeBy(60, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ready ::1", "connecting", "connected"), events.take(3))
        // Matches figure pairs such as "0 B/0 B" or "1.5 kB/20 B".
        val figures = Regex("[0-9.]+ k?B/[0-9.]+ k?B")
        assertTrue(events[3].matches(figures))
        assertEquals(4, events.size) // nothing more once disconnected
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true) // as Android does for a connection not bound
        // A second disconnect, with unbinding set to throw, must return without failing the test.
        helper.disconnect()
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false)

        // the same helper serves a second session on another server
        events.clear()
        val second = RadVpnModel(ServerModel("127.0.0.1", "IKev2", "Location : France", "فرانسه"))
        // The same helper readies, connects and counts again on another server.
        session(second)
        assertEquals(listOf("ready 127.0.0.1", "connecting", "connected"), events.take(3))
        helper.disconnect()
        shadowOf(Looper.getMainLooper()).idle()
        // a restore binds again without readying the server, and counts
        events.clear()
        // A restore gives no ready, connecting or connected callbacks; the only event is the first
        // figures.
        helper.restoreVpnState(second)
        TestHost.idleUntil { time.advanceTimeBy(5, TimeUnit.SECONDS); events.isNotEmpty() }
        assertTrue(events.single().matches(figures))
    }

    @Test
    fun keptHelpersFollowTheLatestActivity() {
        // Cleared first, so an instance kept by an earlier test cannot be returned here.
        OpenVpnHelper.instance = null
        IKEv2Helper.instance = null
        val first = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // The same activity gets the same kept helper back.
        assertSame(OpenVpnHelper.newInstance(first.get(), listener), OpenVpnHelper.newInstance(first.get(), listener))
        IKEv2Helper.newInstance(first.get(), listener)
        first.destroy() // recreated, as on a rotation
        val second = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // After the first activity is destroyed, the kept helpers hold the newest activity as
        // their context.
        assertSame(second, OpenVpnHelper.newInstance(second, listener).context)
        assertSame(second, IKEv2Helper.newInstance(second, listener).context)
    }

    @Test
    fun timerCountsPausesAndResets() {
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        val counter = TimeCounter()
        var shown = ""
        // Shows the ticks as two-digit fields, for example "01:00:01".
        counter.countTime().subscribe { shown = "${it.hour}:${it.minute}:${it.second}" }
        fun run(seconds: Long): String {
            time.advanceTimeBy(seconds, TimeUnit.SECONDS)
            // The subscriber sees ticks only after the main looper runs, so each step idles it.
            shadowOf(Looper.getMainLooper()).idle()
            return shown
        }
        // Starting from 3598 seconds, three ticks give 3601, which is 01:00:01.
        counter.setSecondCount(3598)
        counter.start()
        // A second interval would make three seconds count six, giving 01:00:04.
        counter.start() // a second start adds no second interval
        assertEquals("01:00:01", run(3))
        counter.pause()
        // Paused, five seconds add nothing.
        assertEquals("01:00:01", run(5))
        counter.start()
        assertEquals("01:00:02", run(1))
        // stop resets the count to zero, so the next tick shows 00:00:01.
        counter.stop()
        counter.start()
        assertEquals("00:00:01", run(1))
        // 90,061 seconds are 25 hours, 1 minute and 1 second; hours run past 24.
        val clock = counter.getClockBySec(90_061)
        assertEquals("25:01:01", "${clock.hour}:${clock.minute}:${clock.second}")
    }

    @Test
    fun byteFiguresInSiUnits() {
        // Base 1000 with one decimal: 999 stays in bytes, 1000 becomes "1.0 kB", 999,949 rounds to
        // "999.9 kB", 999,950 moves up to "1.0 MB" rather than "1000.0 kB", and Long.MAX_VALUE,
        // about 9.22 × 10^18, gives "9.2 EB".
        assertEquals(listOf("0 B", "999 B", "1.0 kB", "999.9 kB", "1.0 MB", "1.5 GB", "9.2 EB"),
            listOf(0L, 999L, 1000L, 999_949L, 999_950L, 1_500_000_000L, Long.MAX_VALUE).map { humanReadableByteCountSI(it) })
    }
}
