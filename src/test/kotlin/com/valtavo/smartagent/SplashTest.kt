/*
 * Runs the launcher screen against the local API server and checks where it goes. After a 2000 ms
 * delay it fetches the config and stores the login URL. Then it logs a stored user in again or
 * opens login. A failed fetch shows a retry text, and a newer version shows the update dialog
 * first. A stored connected state skips all of this and opens main at once.
 */
package com.valtavo.smartagent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.model.UserModel
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.SplashActivity
import com.valtavo.smartagent.view.login.LoginActivity
import com.valtavo.smartagent.view.main.MainActivity

import java.io.File
import java.nio.file.Files
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SplashTest : AppTest() {
    private val app get() = App.instance

    /** Starts the launcher screen and lets its delay pass, so it fetches the config. */
    private fun launch(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 2000 ms covers the delay the first test pins down: nothing is fetched at 1900 ms, and
        // the fetch has happened by 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return splash
    }

    /**
     * Waits until the splash asks for an activity and returns that activity's class name.
     * Background responses land on the main looper only while it is run.
     */
    private fun nextScreen(activity: Activity): String? {
        TestHost.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.component?.className
    }

    private fun storeUser(name: String, pass: String) =
        Provider.provideUserDao().insert(UserModel().apply { username = name; password = pass })

    @Test
    fun withoutUserFetchesAndStoresTheConfigThenOpensLogin() {
        val base = TestHost.useApiServer()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The version text and the logo's position above its final spot are checked before the
        // clock moves.
        assertEquals("1.0.0", splash.findViewById<TextView>(R.id.tvVersion)!!.text)
        assertTrue(splash.findViewById<View>(R.id.ivSplash)!!.translationY < 0) // sliding in from the top
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        // The login URL stays empty until the config arrives.
        assertEquals("", ConfigPrefHelper(app).loginUrl) // not fetched before the delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(LoginActivity::class.java.name, nextScreen(splash))
        // The stored login URL is the server's base URL followed by "login".
        assertEquals("${base}login", ConfigPrefHelper(app).loginUrl)
    }

    @Test
    fun storedValidUserLogsInAgainAndOpensMain() {
        TestHost.useApiServer()
        storeUser("demo", "demo123")
        val splash = launch()
        assertEquals(MainActivity::class.java.name, nextScreen(splash))
        val users = Provider.provideUserDao().getUsers()
        assertEquals(listOf("demo"), users.map { it.username })
        // After the re-login, the stored user carries the expiry date from the server's answer,
        // and the password stays in the prefs.
        assertEquals("2099-12-31", users[0].expDateMilady)
        assertEquals("demo123", PrefHelper(app).password)
    }

    @Test
    fun storedExpiredOrRefusedUserOpensLogin() {
        TestHost.useApiServer()
        storeUser("old", "old123")
        // A tile server is stored so the test can see it cleared when the user turns out to be
        // expired.
        SettingsPrefHelper(app).setTileServer("localhost")
        val splash = launch()
        assertEquals(LoginActivity::class.java.name, nextScreen(splash))
        assertEquals(splash.getString(R.string.expired_msg), ShadowToast.getTextOfLatestToast())
        // The expired user is removed from the database, and the tile server is reset to empty.
        assertTrue(Provider.provideUserDao().getUsers().isEmpty())
        assertEquals("", SettingsPrefHelper(app).getTileServer())

        // a stored user whose password the server no longer takes
        storeUser("demo", "changed")
        // Reset so that the login_fail toast is the latest one.
        ShadowToast.reset()
        val again = launch()
        assertEquals(LoginActivity::class.java.name, nextScreen(again))
        assertEquals(again.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unreachableServerShowsRetryWhoseClickStartsAgainFromTheConfig() {
        val base = TestHost.useApiServer()
        storeUser("demo", "demo123")
        Provider.baseUrl = "http://127.0.0.1:1/" // nothing listens there
        val splash = launch()
        val retry = splash.findViewById<View>(R.id.tvNoInternet)!!
        // The retry text appears and the progress hides, and no screen is started.
        TestHost.idleUntil { retry.visibility == View.VISIBLE }
        assertEquals(View.GONE, splash.findViewById<View>(R.id.progress)!!.visibility)
        assertNull(shadowOf(splash).nextStartedActivity)

        Provider.baseUrl = base // the server is back
        // Clicking retry hides it at once and starts again from the config fetch, which now
        // reaches the server.
        retry.performClick()
        assertEquals(View.GONE, retry.visibility)
        assertEquals(MainActivity::class.java.name, nextScreen(splash))
        assertEquals("${base}login", ConfigPrefHelper(app).loginUrl)
    }

    @Test
    fun newerVersionShowsTheUpdateDialogAndLaterOnlyWhenNotForced() {
        // The data folder is copied so config.json can be rewritten without touching stubs/server.
        // useApiServer keys servers by folder path, so the copy gets a server of its own.
        val dir = Files.createTempDirectory("api").toFile()
        File("stubs/server").copyRecursively(dir)
        val config = File(dir, "config.json")
        val template = config.readText()
        // Sets Version 7 with ForceUpdate true. The template must contain these exact texts, or
        // replace changes nothing.
        config.writeText(template.replace("\"Version\": 1", "\"Version\": 7").replace("\"ForceUpdate\": false", "\"ForceUpdate\": true"))
        val base = TestHost.useApiServer(dir)

        var splash = launch()
        TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("7", dialog.findViewById<TextView>(R.id.tvAppVersionUpdate).text)
        // A forced update hides the "later" option and the progress.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.lnrDownloadLater).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.progress)!!.visibility)
        dialog.findViewById<View>(R.id.lnrDownloadUpdate).performClick()
        val open = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The update button opens the base URL followed by "app/update" in a VIEW intent.
        assertEquals("${base}app/update", open.dataString)

        // The next launch reads the file rewritten with Version 7 but without the forced flag.
        config.writeText(template.replace("\"Version\": 1", "\"Version\": 7"))
        splash = launch()
        // Waits for a dialog other than the first one.
        TestHost.idleUntil { ShadowDialog.getLatestDialog() !== dialog }
        dialog = ShadowDialog.getLatestDialog()
        assertNull(shadowOf(splash).nextStartedActivity) // waits for the user
        dialog.findViewById<View>(R.id.lnrDownloadLater).performClick()
        assertEquals(LoginActivity::class.java.name, nextScreen(splash))
    }

    @Test
    fun storedConnectionStateOpensMainStraightAway() {
        // No API server is set: a stored connected state opens main during setup, before any
        // delay.
        PrefHelper(app).connectionState = "connected"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
