/*
 * Logs in as demo through the splash and login screens, opens the menu, and checks what each menu
 * row shows or starts. Helper extensions click and then idle briefly, wait for and return the next
 * started activity, and unpack a started intent as either a VIEW URL or a chooser-wrapped SEND
 * text. The second case checks that logout is refused while connected and clears the session once
 * disconnected.
 */
package com.valtavo.smartagent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.model.UserModel
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.login.LoginActivity
import com.valtavo.smartagent.view.SplashActivity
import com.valtavo.smartagent.view.main.MainActivity

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MenuTest : AppTest() {
    /**
     * A 20 ms idle lets the work a click posts run; slower work is waited for separately with
     * idleUntil.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Polls until this activity has started another, then passes it to TestHost.next.
     */
    private fun Activity.nextOne(): Activity {
        TestHost.idleUntil { shadowOf(this).peekNextStartedActivity() != null }
        return TestHost.next(this)
    }

    /** Starts the app, logs in as demo through the stand-in server and opens the menu. */
    private fun openMenu(): Activity {
        TestHost.useApiServer()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Gives the splash screen two seconds of main-looper time before the wait for login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val login = splash.nextOne()
        login.findViewById<EditText>(R.id.etUsernameLogin)!!.setText("demo")
        login.findViewById<EditText>(R.id.etPasswordLogin)!!.setText("demo123")
        login.click(R.id.crdLogin)
        val main = login.nextOne()
        assertTrue(main is MainActivity)
        main.click(R.id.ivMenu)
        return main
    }

    /**
     * nextStartedActivity removes the intent from the queue, so each call checks a different
     * start.
     */
    private fun Activity.nextUrl() = shadowOf(this).nextStartedActivity!!.let {
        assertEquals(Intent.ACTION_VIEW, it.action)
        it.dataString
    }

    private fun Activity.nextShared(): String {
        val chooser = shadowOf(this).nextStartedActivity!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The real intent sits inside the chooser as EXTRA_INTENT, and its EXTRA_TEXT is the
        // shared message.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun menuShowsTheStoredUserAndItsRowsAnswer() {
        val main = openMenu()
        // The login stored demo as the user row, and its fields supply the expected menu texts.
        val user = Provider.provideUserDao().getUsers()[0] as UserModel
        assertEquals("demo", main.text(R.id.tvUsername))
        // The fields must be non-empty, so the formatted checks below compare real values.
        assertTrue(user.firstLogin.isNotEmpty() && user.expDateJalali.isNotEmpty() && user.days.isNotEmpty())
        assertEquals(main.getString(R.string.first_login_date, user.firstLogin), main.text(R.id.tvFirstLogin))
        assertEquals(main.getString(R.string.expiration_date, user.expDateJalali), main.text(R.id.tvExpireDate))
        assertEquals(user.days, main.text(R.id.tvMenuExpireDay))

        // No stored channel: the row fetches the config first; then the others read what it stored.
        val config = ConfigPrefHelper(main)
        // Clearing both values makes the channel row fetch the config; the buy row then reads the
        // home page that this fetch saved.
        config.telegramChannel = ""
        config.homePage = ""
        main.click(R.id.lnr_telegram_channel)
        TestHost.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(Provider.baseUrl + "telegram-channel", main.nextUrl())
        assertEquals(Provider.baseUrl + "telegram-channel", config.telegramChannel)
        main.click(R.id.lnr_buy_new_account)
        assertEquals(Provider.baseUrl, main.nextUrl())
        main.click(R.id.lnr_share_app)
        assertEquals(main.getString(R.string.share_app_text, config.shareText, config.appUrl), main.nextShared())
        // Share with an empty stored config fetches it first.
        config.appUrl = ""
        main.click(R.id.lnr_share_app)
        TestHost.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // Only the prefix is fixed: the app URL from the freshly fetched config follows
        // Provider.baseUrl.
        assertTrue(main.nextShared().startsWith("Try this VPN app: " + Provider.baseUrl))

        // Each of these three rows answers with a toast naming the row.
        for ((row, toast) in listOf(R.id.lnr_whatsapp_support to "WhatsApp Support",
                R.id.lnr_telegram_support to "Telegram Support", R.id.lnr_change_password to "Change Password")) {
            main.click(row)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun logoutOnlyWhileDisconnected() {
        val main = openMenu()
        // A tile server is stored so the successful logout can be seen to clear it.
        SettingsPrefHelper(main).setTileServer("localhost")
        // With the state "connected", logout shows the toast, deletes no user and starts no
        // activity.
        PrefHelper(main).connectionState = "connected"
        main.click(R.id.lnr_logout)
        assertEquals(main.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
        assertEquals(1, Provider.provideUserDao().getUsers().size)
        assertEquals(null, shadowOf(main).peekNextStartedActivity())

        // With "disconnect", logout deletes every user, empties the tile server and starts
        // LoginActivity in a new, cleared task, finishing this activity.
        PrefHelper(main).connectionState = "disconnect"
        main.click(R.id.lnr_logout)
        assertEquals(0, Provider.provideUserDao().getUsers().size)
        assertEquals("", SettingsPrefHelper(main).getTileServer())
        val next = shadowOf(main).nextStartedActivity!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(main.isFinishing)
    }
}
