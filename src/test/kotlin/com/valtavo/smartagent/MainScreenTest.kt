/*
 * Runs the main screen through MainActivity as a user would, against an API server whose data
 * directory a test can copy and edit. Private extensions find views, the fragment in mainContainer
 * and RecyclerView rows. settle drives the main looper in small steps, so fragment replacements
 * and their transitions finish before the assertions. The cases cover the admin popup after login,
 * the protocol picker, the server picker with its ping figures and swipe refresh, and a
 * ServerAdapter row rebound while a ping is still running.
 */
package com.valtavo.smartagent

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.login.LoginActivity
import com.valtavo.smartagent.view.main.MainActivity
import com.valtavo.smartagent.view.main.MainFragment
import com.valtavo.smartagent.view.protocol.ProtocolFragment
import com.valtavo.smartagent.view.server.ServerAdapter
import com.valtavo.smartagent.view.server.ServerFragment
import com.valtavo.smartagent.view.server.ServerModel

import java.io.File
import java.time.Duration
import java.nio.file.Files

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen and its two pickers, run from MainActivity as the user runs them. */
class MainScreenTest : AppTest() {
    private val app get() = App.instance

    /** A copy of the stand-in server's data with config.json edited. */
    private fun serverData(edit: (String) -> String): File {
        // Every call gets a fresh temp directory, so edits never touch stubs/server and no two
        // tests share data.
        val dir = Files.createTempDirectory("api").toFile()
        File("stubs/server").copyRecursively(dir)
        // The edit function receives the whole config.json text, and its result replaces the file,
        // e.g. a string replace that flips show_popup.
        File(dir, "config.json").apply { writeText(edit(readText())) }
        return dir
    }

    private fun Activity.view(id: Int): View = findViewById(id)!!
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun Activity.shown() = (this as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.mainContainer)
    /**
     * Picks the list by the fragment shown: rvServers for ServerFragment, and rvProtocols for any
     * other fragment.
     */
    private fun Activity.rows() = findViewById<RecyclerView>(if (shown() is ServerFragment) R.id.rvServers else R.id.rvProtocols)!!
    /**
     * Only rows that have been laid out have a view holder, so the !! fails the test for a row not
     * yet bound.
     */
    private fun Activity.row(i: Int) = rows().findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Compares the resource id each drawable was created from, rather than the Drawable objects
     * themselves.
     */
    private fun View.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    /** Clicks, then lets the fragment change and its transition end. */
    private fun Activity.click(id: Int) = view(id).performClick().also { settle() }
    /**
     * Fifty idles of 20 ms each give one second of main-looper time in frame-sized steps.
     */
    private fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    @Test
    fun mainScreenAfterLoginShowsTheStoredChoicesAndTheAdminMessage() {
        // The copied config has show_popup set to true, so the admin message dialog appears after
        // login.
        val url = TestHost.useApiServer(serverData { it.replace("\"show_popup\": false", "\"show_popup\": true") })
        // Sends the login request to the server that was just started.
        ConfigPrefHelper(app).loginUrl = url + "login"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsernameLogin)!!.setText("demo")
        login.findViewById<EditText>(R.id.etPasswordLogin)!!.setText("demo123")
        login.view(R.id.crdLogin).performClick()
        TestHost.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val main = TestHost.next(login)
        assertTrue(main is MainActivity && main.shown() is MainFragment)

        // Polls for the notification dialog itself, since the latest dialog may still be the
        // login's loading dialog.
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvNotificationTitle) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("خوش آمدید", dialog.findViewById<TextView>(R.id.tvNotificationTitle).text.toString())
        assertEquals("این پیام از سرور جایگزین محلی می‌آید.", dialog.findViewById<TextView>(R.id.tvNotificationMsg).text.toString())
        dialog.findViewById<View>(R.id.btnOkDialog).performClick()
        assertFalse(dialog.isShowing)

        // With no stored choices, the main screen shows the smart protocol and the smart location
        // with their smart icons, and hides the plain protocol icon.
        assertEquals("OboPlus", main.text(R.id.tvProtocol))
        assertEquals(View.VISIBLE, main.view(R.id.ivProtocolSmart).visibility)
        assertEquals(View.GONE, main.view(R.id.ivProtocol).visibility)
        assertEquals(main.getString(R.string.smart_location), main.text(R.id.tvServer))
        assertEquals("مکان هوشمند", main.text(R.id.tvServer))
        assertEquals(View.VISIBLE, main.view(R.id.ivServerSmart).visibility)

        // Back on the main screen moves the task to the background instead of finishing the
        // activity.
        main.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
    }

    @Test
    fun protocolPickerStoresThePickClearsTheServerAndRefreshesTheMainScreen() {
        TestHost.useApiServer()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until MainActivity has fetched and stored the server list.
        TestHost.idleUntil { Provider.provideServerDao().getServers().isNotEmpty() }
        main.click(R.id.lnrSmartLocation) // no location list for the smart protocol
        assertTrue(main.shown() is MainFragment)

        // A server is selected first, so the test can see that picking a protocol clears that
        // selection.
        Provider.provideServerDao().selectServer("localhost")
        main.click(R.id.lnrSmartPlus)
        assertTrue(main.shown() is ProtocolFragment)
        // The rows come in a fixed order with OboPlus first. Only the first row, the current
        // protocol, shows the checked box.
        assertEquals(listOf("OboPlus", "Cisco", "OpenVpn", "IKev2"), (0..3).map { main.row(it).text(R.id.tvName) })
        assertEquals(listOf(R.drawable.ic_virtual_private_network, R.drawable.cisco, R.drawable.openvpn, R.drawable.ikv2),
            (0..3).map { main.row(it).image(R.id.ivIcon) })
        assertEquals(listOf(R.drawable.ic_check_box_checked, R.drawable.ic_check_box_uncheck),
            (0..1).map { main.row(it).image(R.id.ivChecked) })

        // Picking Cisco stores it, clears the selected server, returns to the main screen and
        // swaps the smart icon for Cisco's.
        main.row(1).performClick()
        settle()
        assertEquals("Cisco", SettingsPrefHelper(app).getProtocol())
        assertNull(Provider.provideServerDao().getSelectedServer())
        assertTrue(main.shown() is MainFragment)
        assertEquals("Cisco", main.text(R.id.tvProtocol))
        assertEquals(View.VISIBLE, main.view(R.id.ivProtocol).visibility)
        assertEquals(View.GONE, main.view(R.id.ivProtocolSmart).visibility)
        assertEquals(R.drawable.cisco, shadowOf(main.findViewById<ImageView>(R.id.ivProtocol)!!.drawable).createdFromResId)

        main.click(R.id.lnrSmartPlus) // the stored one is checked, picking it again just closes
        assertEquals(R.drawable.ic_check_box_checked, main.row(1).image(R.id.ivChecked))
        main.row(1).performClick()
        settle()
        assertTrue(main.shown() is MainFragment)
        assertEquals("Cisco", SettingsPrefHelper(app).getProtocol())

        (main.shown() as MainFragment).vpnState = "connected"
        for (row in listOf(R.id.lnrSmartPlus, R.id.lnrSmartLocation)) {
            ShadowToast.reset()
            main.click(row)
            assertEquals(main.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
            assertTrue(main.shown() is MainFragment)
        }
    }

    @Test
    fun serverPickerListsPingsRefreshesAndSelects() {
        // The identity edit makes an unchanged copy. It is kept in data so config.json can be
        // changed later for the refresh.
        val data = serverData { it }
        TestHost.useApiServer(data)
        // English names and the OpenVpn protocol, whose list has two locations in this data.
        SettingsPrefHelper(app).setLanguage("us")
        SettingsPrefHelper(app).setProtocol("OpenVpn")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.lnrSmartLocation)
        assertTrue(main.shown() is ServerFragment)
        // Waits for both adapter items and both laid-out children, because row() needs bound view
        // holders.
        TestHost.idleUntil { main.rows().adapter!!.itemCount == 2 && main.rows().childCount == 2 }
        assertEquals(listOf("Germany", "Netherlands"), (0..1).map { main.row(it).text(R.id.tvName) })
        assertEquals(listOf(R.drawable.flag_germany, R.drawable.flag_netherlands), (0..1).map { main.row(it).image(R.id.ivIcon) })

        // each row pings the profile's host (127.0.0.1); its figure decides icon and tint
        // (five tries a row on their own threads: on a busy machine this can take longer than one wait)
        val pinged = { (0..1).all { main.row(it).findViewById<View>(R.id.lnrPing).visibility == View.VISIBLE } }
        // Up to four extra waits, each swallowing any failure from idleUntil. The assertion after
        // them is the real check.
        repeat(4) { if (!pinged()) runCatching { TestHost.idleUntil(pinged) } }
        assertTrue(pinged())
        for (i in 0..1) {
            // The ping text must match "<digits> ms" exactly. For example "0 ms" selects
            // ic_ping_low tinted colorAccent2, and any other figure selects ic_ping_full tinted
            // pink_color.
            val ms = Regex("(\\d+) ms").matchEntire(main.row(i).text(R.id.tvPing))!!.groupValues[1].toInt()
            val icon = main.row(i).findViewById<ImageView>(R.id.ivPing)
            assertEquals(if (ms == 0) R.drawable.ic_ping_low else R.drawable.ic_ping_full, shadowOf(icon.drawable).createdFromResId)
            assertEquals(ContextCompat.getColor(main, if (ms == 0) R.color.colorAccent2 else R.color.pink_color),
                ImageViewCompat.getImageTintList(icon)!!.defaultColor)
        }

        // a swipe down fetches the list again
        File(data, "config.json").apply { writeText(readText().replace("Location : Netherlands", "Location : Italy")) }
        // (the gesture's end, as SwipeRefreshLayout hands it on when its spinner has settled)
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(main.view(R.id.refresher)) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Uses the nullable holder lookup, because while the list is rebuilt row 1 may briefly
        // have no bound holder.
        TestHost.idleUntil { main.rows().findViewHolderForAdapterPosition(1)?.itemView?.text(R.id.tvName) == "Italy" }
        assertEquals(R.drawable.flag_italy, main.row(1).image(R.id.ivIcon))

        // Another server is selected first, so the check below shows that picking Germany leaves
        // exactly one selected.
        Provider.provideServerDao().selectServer("localhost")
        main.row(0).performClick()
        settle()
        val germany = Provider.provideServerDao().getSelectedServer()
        // For OpenVpn the stored address is the profile URL on the server, not a host name.
        assertEquals(Provider.baseUrl + "profiles/germany.ovpn", germany.address)
        assertEquals(1, Provider.provideServerDao().getServers().count { it.isSelected })
        assertTrue(main.shown() is MainFragment)
        assertEquals("Germany", main.text(R.id.tvServer))
        assertEquals(View.VISIBLE, main.view(R.id.ivServer).visibility)
        assertEquals(View.GONE, main.view(R.id.ivServerSmart).visibility)
        assertEquals(R.drawable.flag_germany, shadowOf(main.findViewById<ImageView>(R.id.ivServer)!!.drawable).createdFromResId)
    }

    @Test
    fun aRowBoundAgainWhilePingingShowsOnlyItsNewServersPing() {
        // The adapter is built directly with "us" and null, and it is bound by hand outside any
        // RecyclerView.
        val adapter = ServerAdapter("us", null)
        adapter.setData(listOf(ServerModel("127.0.0.1", "Cisco", "Location : France", "فرانسه"),
            ServerModel("::1", "Cisco", "Location : Canada", "کانادا")))
        // The parent is a FrameLayout themed with AppTheme, so the row's layout inflates with that
        // theme's attributes.
        val row = adapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(app, R.style.AppTheme)), 0)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(row.itemView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame: the row is on screen
        val ping = row.itemView.findViewById<View>(R.id.lnrPing)
        adapter.onBindViewHolder(row, 0)
        Thread.sleep(500) // its five tries of the loopback have ended: the figure waits for the next frame
        var shown = -1
        // Records lnrPing's visibility when the looper next runs. It must still be GONE, proving
        // that the first bind's result was never shown on the rebound row.
        Handler(Looper.getMainLooper()).post { shown = ping.visibility }
        adapter.onBindViewHolder(row, 1) // the list scrolled on: the row now shows the second server
        // Waits for the second server's ping to make the figure visible.
        TestHost.idleUntil { ping.visibility == View.VISIBLE }
        assertEquals(View.GONE, shown) // the first server's figure was not put on it
    }
}
