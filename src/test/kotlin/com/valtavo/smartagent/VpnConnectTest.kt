/*
 * Robolectric tests that drive the main screen's connect button through each engine and then check
 * what the screen, the stored prefs and the notifications show. Each test follows one order.
 * mainScreen writes the login and settings prefs and the network, builds MainActivity and starts
 * recording connectionState changes into states. pick then selects a server from the list the
 * screen fetched, and service registers an engine's binder. Only then is lnrConnect clicked, and
 * deliverStarts hands over the start intents the app sent. The activity field and the states list
 * are shared by the helpers. The Rx schedulers that some tests swap in are reset after each test.
 */
package com.valtavo.smartagent

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.SharedPreferences
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.widget.CompoundButton
import android.view.View
import android.widget.TextView

import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.main.MainActivity
import com.valtavo.smartagent.view.main.MainFragment
import com.valtavo.smartagent.view.menu.SettingsFragment
import com.valtavo.smartagent.view.server.ServerModel
import androidx.recyclerview.widget.RecyclerView

import app.openconnect.core.OpenVpnService as CiscoService
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.TimeUnit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.strongswan.android.logic.VpnStateService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/**
 * The connect button of the main screen against the engine stand-ins. The tests do only Android's
 * part: Wi-Fi up, the stand-in services' binders answering bindService, start intents handed on.
 */
class VpnConnectTest : AppTest() {
    /**
     * The application singleton: its prefs, files dir and system services are what both the app
     * and the shadows below act on.
     */
    private val app = App.instance
    /**
     * Set by each mainScreen call; a later call replaces it, so view and text always read the
     * latest screen.
     */
    private lateinit var activity: MainActivity

    /**
     * Every value connectionState took after mainScreen registered the listener, in order, so a
     * test can compare the whole sequence of states.
     */
    private val states = ArrayList<String>()
    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly; the !!
     * fails the test if the key is removed instead of set.
     */
    private val recordState = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
        if (key == "connectionState") states.add(pref.getString(key, null)!!)
    }

    /**
     * One VPN network object reused by every network(true) call, so the restore test can later
     * remove exactly the network it added.
     */
    private val vpnNetwork = ShadowNetwork.newInstance(77)

    /** The device's network: Wi-Fi up, and a VPN network beside it when asked. */
    private fun network(vpnUp: Boolean = false) {
        // Each call sets Wi-Fi capabilities on the active network, so the app's connectivity check
        // sees the device online.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        // The VPN network is added beside Wi-Fi, reusing the active network's info; network(false)
        // never removes one added before.
        if (vpnUp) {
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            shadowOf(cm).addNetwork(vpnNetwork, cm.activeNetworkInfo)
            shadowOf(cm).setNetworkCapabilities(vpnNetwork, caps)
        }
    }

    /** The engine service, created, its binder answering bindService as Android would. */
    private fun <T : Service> service(type: Class<T>, action: String? = null): T {
        // Created but not started: onStartCommand runs only when deliverStarts finds a start
        // intent for this class.
        val service = Robolectric.buildService(type).create().get()
        val intent = Intent(app, type).setAction(action)
        // The app's bindService for this class, with the same action, gets the real binder from
        // onBind; OpenVPN's is registered with START_SERVICE, the others with none.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), service.onBind(intent))
        return service
    }

    /**
     * Hands the start intents to the services, as Android would. Robolectric records bind intents
     * among the started ones too; the app's carry no extras, its start intents do.
     */
    private fun deliverStarts(vararg services: Service): Boolean {
        // Drains the whole queue of recorded started intents and reports whether any reached a
        // service, so idleUntil { deliverStarts(s) } keeps idling until the app's start has been
        // handed over.
        var delivered = false
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return delivered
            val service = services.find { it.javaClass.name == intent.component?.className }
            // Bind intents carry no extras and intents for other classes find no service; both are
            // dropped from the queue without delivery.
            if (service != null && intent.extras != null) {
                service.onStartCommand(intent, 0, 1)
                delivered = true
            }
        }
    }

    /** Logged in as LoginActivity leaves it, the protocol picked, the main screen shown. */
    private fun mainScreen(protocol: String, data: File = File("stubs/server"), vpnUp: Boolean = false): MainFragment {
        // The API is served from data, by default the shared stubs/server folder; tests that edit
        // the server files pass a copy.
        TestHost.useApiServer(data)
        // Credentials and settings are written before the activity is built because MainActivity
        // reads them while it sets up.
        PrefHelper(app).username = "demo"
        PrefHelper(app).password = "demo123"
        SettingsPrefHelper(app).setLanguage("us")
        SettingsPrefHelper(app).setProtocol(protocol)
        network(vpnUp)
        ShadowVpnService.setPrepareResult(null) // the user has allowed the VPN
        // setup runs create, start and resume, so the main fragment is attached and has started
        // fetching servers when this returns.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Registered only after setup, so changes made while the screen starts are not recorded;
        // registering the same listener again on a later call adds no second entry.
        app.getSharedPreferences("pref", 0).registerOnSharedPreferenceChangeListener(recordState)
        return activity.supportFragmentManager.findFragmentById(R.id.mainContainer) as MainFragment
    }

    /** The server picked as the server picker does, from the list the main screen fetched. */
    private fun pick(address: (String) -> Boolean) {
        // Waits for the fetch the main screen started; the list is empty until it stores the
        // servers.
        TestHost.idleUntil { Provider.provideServerDao().getServers().isNotEmpty() }
        // Clearing first keeps exactly one server selected; first throws if no address matches,
        // failing the test.
        Provider.provideServerDao().removeSelectedServers()
        Provider.provideServerDao().selectServer(Provider.provideServerDao().getServers().first { address(it.address) }.address)
    }

    private fun view(id: Int) = activity.findViewById<View>(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Joins the three clock fields, for example "00:01:05".
     */
    private fun clock() = text(R.id.tvHour) + ":" + text(R.id.tvMinute) + ":" + text(R.id.tvSecond)
    private fun connectedShown() = view(R.id.connectedViewsContainer).visibility == View.VISIBLE
    /**
     * single fails unless exactly one notification is posted.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    @Test
    fun openVpnDownloadsImportsConnectsAndDisconnects() {
        // A temporary copy, because the test deletes a profile from it later and stubs/server must
        // stay whole for the other tests.
        val data = Files.createTempDirectory("api").toFile()
        File("stubs/server").copyRecursively(data)
        val fragment = mainScreen("OpenVpn", data)
        pick { it.endsWith("germany.ovpn") }
        val service = service(OpenVPNService::class.java, OpenVPNService.START_SERVICE)
        view(R.id.lnrConnect).performClick()
        // Idles until the connect job has downloaded the profile and sent its start intent to the
        // service.
        TestHost.idleUntil { deliverStarts(service) }
        // The downloaded profile is saved in filesDir under its file name and matches the server's
        // copy byte for byte.
        val path = Provider.provideServerDao().getSelectedServer().vpnFilePath!!
        assertEquals(File(app.filesDir, "germany.ovpn").path, path)
        assertEquals(File(data, "profiles/germany.ovpn").readText(), File(path).readText())
        // The import names the profile after the protocol and the server, and fills in the host
        // from the file and the logged-in credentials.
        val profile = ProfileManager.getInstance(app).getProfileByName("OpenVpn - Germany")!!
        assertEquals(listOf("localhost", "demo", "demo123"), listOf(profile.mServerName, profile.mUsername, profile.mPassword))
        TestHost.idleUntil { text(R.id.tvSecond) == "02" }
        assertEquals("00:00:02", clock())
        assertEquals("0 B", text(R.id.tvConnectedDownload))
        assertTrue(connectedShown())
        view(R.id.lnrConnect).performClick()
        // Disconnect takes effect at once on the click: nothing is idled before these checks.
        assertFalse(VpnStatus.isVPNActive())
        assertFalse(connectedShown())
        // the second connect takes the stored profile: the server has it no more
        File(data, "profiles/germany.ovpn").delete()
        // The same service object receives this second start, so it must still accept starts after
        // the disconnect.
        view(R.id.lnrConnect).performClick()
        TestHost.idleUntil { deliverStarts(service) }
        TestHost.idleUntil { fragment.vpnState == "connected" }
        view(R.id.lnrConnect).performClick()
        // Two full sessions, with no extra or repeated state between them.
        assertEquals(listOf("connecting", "connected", "disconnect", "connecting", "connected", "disconnect"), states)
    }

    @Test
    fun ciscoConnectsAndDisconnects() {
        val fragment = mainScreen("Cisco")
        pick { it == "127.0.0.1" }
        // Registered without an action, unlike OpenVPN's.
        val service = service(CiscoService::class.java)
        view(R.id.lnrConnect).performClick()
        TestHost.idleUntil { deliverStarts(service) }
        TestHost.idleUntil { fragment.vpnState == "connected" }
        assertEquals("0 B", text(R.id.tvConnectedUpload))
        // The title joins the upper-case protocol and the server's country.
        assertEquals("CISCO - France", notification().extras.getString(Notification.EXTRA_TITLE))
        view(R.id.lnrConnect).performClick()
        // 6 is the DISCONNECTED state OpenVpnService keeps after stopVPN, so the click stopped the
        // service itself, not just the screen.
        assertEquals(6, service.connectionState)
        assertEquals(listOf("connecting", "connected", "disconnect"), states)
    }

    @Test
    fun ikev2ConnectsCountsAndDisconnects() {
        // With the computation scheduler replaced, the byte counter polls only when the test
        // advances this clock.
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        val fragment = mainScreen("IKev2")
        pick { it == "::1" }
        val service = service(VpnStateService::class.java)
        view(R.id.lnrConnect).performClick()
        TestHost.idleUntil { fragment.vpnState == "connected" }
        assertEquals("IKEV2 - Canada", notification().extras.getString(Notification.EXTRA_TITLE))
        // Each idle step advances five seconds until the first figures replace the initial "0 kb".
        TestHost.idleUntil { time.advanceTimeBy(5, TimeUnit.SECONDS); text(R.id.tvConnectedDownload) != "0 kb" }
        assertTrue(notification().extras.getString(Notification.EXTRA_TEXT)!!.startsWith("↓ "))
        view(R.id.lnrConnect).performClick()
        // The engine is stopped asynchronously, so the test waits for DISABLED instead of checking
        // right after the click.
        TestHost.idleUntil { service.state == VpnStateService.State.DISABLED }
        assertEquals(listOf("connecting", "connected", "disconnect"), states)
        // The helper unbinds its connection to the engine exactly once on disconnect.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun smartConnectPicksProtocolAndServer() {
        val empty = Files.createTempDirectory("api").toFile()
        File("stubs/server").copyRecursively(empty)
        val config = File(empty, "config.json")
        // Empties the OpenVPN, Cisco and Ikev server arrays of config.json, for example "Cisco":
        // [{…}] becomes "Cisco": [], so smart connect first finds no server of any of them.
        config.writeText(config.readText().replace(Regex("\"(OpenVPN|Cisco|Ikev)\": \\[[^\\]]*]"), "\"$1\": []"))
        val fragment = mainScreen("OboPlus", empty)
        // All three engines are registered because smart connect may pick any protocol.
        val services = arrayOf(service(OpenVPNService::class.java, OpenVPNService.START_SERVICE),
            service(CiscoService::class.java), service(VpnStateService::class.java))
        // no server of the picked protocol, even after fetching the list: nothing starts
        view(R.id.lnrConnect).performClick()
        // One second of main-looper time passes and vpnState must still read disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("disconnect", fragment.vpnState)
        // the stored list is empty: it is fetched, then a server of the picked protocol connects
        TestHost.useApiServer()
        // Smart connect stores the protocol it picked (checked below), so OboPlus is set again
        // before each smart connect.
        SettingsPrefHelper(app).setProtocol("OboPlus")
        view(R.id.lnrConnect).performClick()
        // Each idle step hands any pending start to whichever of the three services it names.
        TestHost.idleUntil { deliverStarts(*services); fragment.vpnState == "connected" }
        val protocol = SettingsPrefHelper(app).getProtocol()
        // The protocol smart connect stored is the selected server's serverConfig, so the two
        // choices agree.
        assertEquals(protocol, Provider.provideServerDao().getSelectedServer().serverConfig)
        view(R.id.lnrConnect).performClick()
        // from the stored list
        SettingsPrefHelper(app).setProtocol("OboPlus")
        // With no server selected but servers stored, this connect picks from the stored list.
        Provider.provideServerDao().removeSelectedServers()
        view(R.id.lnrConnect).performClick()
        TestHost.idleUntil { deliverStarts(*services); fragment.vpnState == "connected" }
        assertEquals(SettingsPrefHelper(app).getProtocol(), Provider.provideServerDao().getSelectedServer().serverConfig)
        // The pick selects one server and leaves no earlier selection behind.
        assertEquals(1, Provider.provideServerDao().getServers().count { it.isSelected })
        view(R.id.lnrConnect).performClick()
    }

    @Test
    fun connectedStateIsRestoredOrReset() {
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        val server = ServerModel("::1", "IKev2", "Location : Canada", "کانادا")
        // The stored state as a connected session leaves it: selected server, state connected, a
        // start 65 seconds back and the last received figure.
        App.instance.database.serversDao().insert(server)
        Provider.provideServerDao().selectServer("::1")
        PrefHelper(app).connectionState = "connected"
        // startTime is in elapsedRealtime milliseconds: 65,000 ms gives the clock 00:01:05 checked
        // below.
        PrefHelper(app).startTime = SystemClock.elapsedRealtime() - 65_000
        PrefHelper(app).lastReceiveByte = "1.5 kB"
        val service = service(VpnStateService::class.java)
        // vpnUp puts a VPN network beside Wi-Fi, which the restore needs in order to keep the
        // stored state.
        var fragment = mainScreen("IKev2", vpnUp = true)
        assertTrue(connectedShown())
        assertEquals("00:01:05", clock())
        assertEquals("1.5 kB", text(R.id.tvConnectedDownload))
        // Two more seconds on the replaced scheduler move the restored clock from 00:01:05 to
        // 00:01:07.
        time.advanceTimeBy(2, TimeUnit.SECONDS)
        TestHost.idleUntil { clock() == "00:01:07" }
        // changes are refused while connected
        view(R.id.lnrSmartPlus).performClick()
        assertEquals(app.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        view(R.id.lnrSmartLocation).performClick()
        assertEquals(app.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
        activity.supportFragmentManager.beginTransaction().add(R.id.mainContainer, SettingsFragment()).commitNow()
        // A short idle lets the settings list lay out its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        ShadowToast.reset()
        // The second language row is refused while connected; the language stays "us", as checked
        // below.
        activity.findViewById<RecyclerView>(R.id.rvLanguageSelect)!!.getChildAt(1).performClick()
        assertEquals(app.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        val theme = activity.findViewById<CompoundButton>(R.id.themeSwitcher)!!
        // The switch must bounce back: its checked state after the click equals the one before.
        val dark = theme.isChecked
        theme.performClick()
        assertEquals(app.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
        assertEquals(dark, theme.isChecked)
        assertEquals("us", SettingsPrefHelper(app).getLanguage())
        activity.supportFragmentManager.popBackStackImmediate()
        // the restored helper can disconnect
        view(R.id.lnrConnect).performClick()
        // The disconnect goes through a helper that was restored, not one that connected, and
        // still unbinds once.
        assertEquals("disconnect", PrefHelper(app).connectionState)
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        // with no VPN up the stored state is dropped
        PrefHelper(app).connectionState = "connected"
        // network(false) in the next mainScreen leaves an added VPN network in place, so it is
        // removed here.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).removeNetwork(vpnNetwork)
        fragment = mainScreen("IKev2")
        assertFalse(connectedShown())
        assertEquals("disconnect", PrefHelper(app).connectionState)
        assertEquals("disconnect", fragment.vpnState)
    }
}
