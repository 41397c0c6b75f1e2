/*
 * Opens the settings page from the main screen's menu as a stored, logged-in user. It checks that
 * the language list and the theme switch save their choice and bring the app up again in it. It
 * also checks that both refuse while the connection state is "connected". Frames are paused, so
 * each click is followed by a 20 ms move of the main looper's clock. The stored settings start in
 * Persian and the dark theme, so each change goes to English or light.
 */
package com.valtavo.smartagent

import android.app.Activity
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.model.UserModel
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.main.MainActivity

import androidx.test.runner.lifecycle.ActivityLifecycleCallback
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

/** The settings page, opened from the menu of the main screen of a user stored as the login stores one. */
class SettingsTest : AppTest() {
    /**
     * Moves the main looper's clock 20 ms and runs whatever falls due in that time, frames
     * included.
     */
    private fun step() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun Activity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        step()
    }

    private fun openSettings(): ActivityController<MainActivity> {
        TestHost.useApiServer()
        // The user is written both to the database and to the prefs, the way the login stores one.
        Provider.provideUserDao().insert(UserModel().apply { username = "demo"; password = "demo123" })
        PrefHelper(App.instance).username = "demo"
        PrefHelper(App.instance).password = "demo123"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        step()
        // ivMenu opens the menu, and lnr_settings is the settings entry inside it. Each click is
        // followed by a step.
        controller.get().click(R.id.ivMenu)
        controller.get().click(R.id.lnr_settings)
        step()
        return controller
    }

    /**
     * Lists only the rows currently laid out as children; both languages fit on screen here.
     */
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.rvLanguageSelect)!!.let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * A row counts as checked when its check image was created from the checked-box drawable.
     */
    private fun View.checked() = shadowOf((findViewById<ImageView>(R.id.ivChecked)).drawable).createdFromResId ==
        R.drawable.ic_check_box_checked

    /**
     * Resolves the theme's windowBackground and returns its data. The test compares that value
     * with the light background colour.
     */
    private fun Activity.windowBackground() =
        TypedValue().also { theme.resolveAttribute(android.R.attr.windowBackground, it, true) }.data

    @Test
    fun languagePickShowsTheAppAgainInIt() {
        val controller = openSettings()
        val main = controller.get()
        val rows = main.rows()
        assertEquals(listOf("English", "فارسی"), rows.map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        // Persian is selected at the start, and the window is laid out right to left.
        assertEquals(listOf(false, true), rows.map { it.checked() })
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.window.decorView.layoutDirection)

        // Robolectric's recreate waits for the new window's first frame; with paused frames it comes as the clock moves.
        val firstFrame = ActivityLifecycleCallback { activity, stage ->
            if (stage == Stage.RESUMED && activity !== main) ShadowSystemClock.advanceBy(Duration.ofMillis(20))
        }
        // The callback is registered only around the click and removed right after, so later
        // resumes do not move the clock.
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(firstFrame)
        rows[0].performClick()
        step()
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(firstFrame)
        // The choice is stored as "us". The controller now holds a new activity, and the old one
        // is destroyed.
        assertEquals("us", SettingsPrefHelper(main).getLanguage())
        val again = controller.get()
        assertTrue(again !== main && main.isDestroyed)
        assertEquals(View.LAYOUT_DIRECTION_LTR, again.window.decorView.layoutDirection)
        // The new activity's resources are English, so the same string resource now reads in
        // English.
        assertEquals("Please disconnect the VPN first.", again.getString(R.string.logout_error))
    }

    @Test
    fun themeSwitchShowsTheAppAgainInIt() {
        val main = openSettings().get()
        val switch = main.findViewById<SwitchCompat>(R.id.themeSwitcher)!!
        // The switch starts checked, matching the dark theme stored at the start.
        assertTrue(switch.isChecked)
        switch.performClick()
        step()
        assertEquals("light", SettingsPrefHelper(main).getTheme())
        // Changing the theme finishes the activity and asks for a new one, which TestHost.next
        // starts the way Android would.
        assertTrue(main.isFinishing)
        val again = TestHost.next(main)
        // The new activity's window takes the light background colour.
        assertEquals(main.getColor(R.color.background_light), again.windowBackground())
        step()
        again.click(R.id.ivMenu)
        again.click(R.id.lnr_settings)
        // Opening settings again on the new screen shows the switch off, matching the stored light
        // theme.
        assertFalse(again.findViewById<SwitchCompat>(R.id.themeSwitcher)!!.isChecked)
    }

    @Test
    fun bothRefusedWhileConnected() {
        val main = openSettings().get()
        // Set after the page is open, so only the click handlers see the connected state.
        PrefHelper(main).connectionState = "connected"
        main.rows()[0].performClick()
        step()
        // The language row shows the logout_error toast and changes neither the stored language
        // nor the check marks.
        assertEquals(main.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
        assertEquals("fa", SettingsPrefHelper(main).getLanguage())
        assertEquals(listOf(false, true), main.rows().map { it.checked() })
        // Reset so the next check sees the switch's own toast, not the one the row left.
        ShadowToast.reset()
        val switch = main.findViewById<SwitchCompat>(R.id.themeSwitcher)!!
        switch.performClick()
        step()
        assertEquals(main.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast())
        // The switch stays checked, the theme stays dark, and no activity is finished or started.
        assertTrue(switch.isChecked)
        assertEquals("dark", SettingsPrefHelper(main).getTheme())
        assertFalse(main.isFinishing)
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
