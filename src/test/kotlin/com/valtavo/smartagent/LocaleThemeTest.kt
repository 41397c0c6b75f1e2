/*
 * Checks how the stored language and theme reach the UI. MyContextWrapper.wrap gives a context
 * whose configuration carries the locale and layout direction. Activities read the
 * SettingsPrefHelper values when they start. BaseFragment restyles its host and runs one of two
 * callbacks for each setting. Settings go through a getter that builds a new helper on each
 * access, so every read sees the stored values.
 */
package com.valtavo.smartagent

import android.app.Activity
import android.util.TypedValue
import android.view.View

import com.valtavo.helpers.base.BaseFragment
import com.valtavo.smartagent.helper.MyContextWrapper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.view.login.LoginActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The rules that show the app in the stored language (strings, direction) and theme. */
class LocaleThemeTest : AppTest() {
    private val settings get() = SettingsPrefHelper(App.instance)

    /**
     * Resolves windowBackground through the activity's theme with resolveRefs true, so data holds
     * the final colour int that is compared with the colour resources.
     */
    private fun Activity.windowBackground() =
        TypedValue().also { theme.resolveAttribute(android.R.attr.windowBackground, it, true) }.data

    @Test
    fun contextWrapperCarriesTheLanguagesLocaleAndDirection() {
        val fa = MyContextWrapper.wrap(App.instance, "fa")
        assertEquals("fa", fa.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, fa.resources.configuration.layoutDirection)
        assertEquals("لطفا ابتدا اتصال VPN را قطع کنید.", fa.getString(R.string.logout_error))
        // Wrapping the already-wrapped Persian context with "us" must replace its RTL direction
        // and strings, not inherit them.
        val us = MyContextWrapper.wrap(fa, "us")
        assertEquals(View.LAYOUT_DIRECTION_LTR, us.resources.configuration.layoutDirection)
        assertEquals("Please disconnect the VPN first.", us.getString(R.string.logout_error))
    }

    @Test
    fun baseActivityAppliesTheStoredLanguageAndTheme() {
        val dark = App.instance.getColor(R.color.background_dark)
        val light = App.instance.getColor(R.color.background_light)
        // An unknown language shows left to right in the default strings; an unknown theme keeps the manifest's.
        for ((language, theme, direction, background) in listOf(
                listOf("fa", "light", View.LAYOUT_DIRECTION_RTL, light),
                listOf("us", "dark", View.LAYOUT_DIRECTION_LTR, dark),
                listOf("xx", "xx", View.LAYOUT_DIRECTION_LTR, dark))) {
            // The settings are written before the activity is built, so its startup reads them.
            // The casts are needed because each row is a List<Any> destructured into four values.
            settings.setLanguage(language as String)
            settings.setTheme(theme as String)
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            assertEquals(direction, login.window.decorView.layoutDirection)
            assertEquals(background, login.windowBackground())
            assertEquals(if (language == "fa") "لطفا ابتدا اتصال VPN را قطع کنید." else "Please disconnect the VPN first.",
                login.getString(R.string.logout_error))
        }
    }

    @Test
    fun baseFragmentRules() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Added with no container, so only the fragment's lifecycle acts on the host and no view
        // of its own is attached.
        val fragment = BaseFragment()
        settings.setTheme("light")
        login.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        // The fragment sets the stored theme on its host.
        assertEquals(App.instance.getColor(R.color.background_light), login.windowBackground())
        val picked = ArrayList<String>()
        for ((language, theme) in listOf("us" to "dark", "xx" to "xx")) {
            settings.setLanguage(language)
            settings.setTheme(theme)
            // Both calls run their callbacks synchronously and append to picked in call order, so
            // one ordered list checks both loop passes.
            fragment.languageConfig({ picked.add("fa") }, { picked.add("us") })
            fragment.themeConfig({ picked.add("dark") }, { picked.add("light") })
        }
        // Anything but us is Persian; anything but dark is light.
        assertEquals(listOf("us", "dark", "fa", "light"), picked)
    }
}
