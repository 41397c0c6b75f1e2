/*
 * Applies the stored language and theme before each activity is created and ties Rx subscriptions
 * to the activity's lifetime. attachBaseContext wraps the incoming context first with the stored
 * language, then with ViewPump. onCreate then sets the default locale, the resources
 * configuration, the theme and the layout direction, all before super.onCreate. Disposables passed
 * to subcribe are cleared in onDestroy.
 */
package com.valtavo.helpers.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.valtavo.helpers.commons.LANGUAGE_FA
import com.valtavo.helpers.commons.LANGUAGE_US
import com.valtavo.helpers.commons.THEME_DARK
import com.valtavo.helpers.commons.THEME_LIGHT
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.MyContextWrapper
import com.valtavo.smartagent.helper.SettingsPrefHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Holds every disposable passed to subcribe until onDestroy clears it.
     */
    private val disposables = CompositeDisposable()

    /**
     * Theme and locale must be in place before super.onCreate, or views inflated during creation
     * would use the manifest defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // configs need before super
        configLanguage()
        configTheme()

        changeDirection(window)
        super.onCreate(savedInstanceState)
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base context is passed through without any language or font wrapping.
        newBase?.let {
            val context = MyContextWrapper.wrap(newBase, SettingsPrefHelper(newBase).getLanguage())
            // ViewPump (set up in App) applies the default font to the views this context inflates.
            super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
        } ?: super.attachBaseContext(newBase)
    }

    private fun configLanguage() {
        val language = this.getLanguage()
        // The stored code is used as is, e.g. "fa" gives a Persian locale.
        val locale = Locale(language)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        // Pushes the locale into the base context's resources so later string lookups resolve in
        // that language.
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    private fun configTheme() {
        val theme = SettingsPrefHelper(this).getTheme()
        // Any value other than "dark" or "light" leaves the manifest theme untouched.
        when (theme) {
            THEME_DARK -> setTheme(R.style.AppTheme)
            THEME_LIGHT -> setTheme(R.style.AppThemeWhite)
        }
    }

    private fun changeDirection(window: Window) {
        val language = this.getLanguage()
        // Only "fa" gives right-to-left; "us" and any unknown code fall back to left-to-right.
        when (language) {
            LANGUAGE_US -> window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            LANGUAGE_FA -> window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            else -> window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    /**
     * Returns the same disposable so a call can wrap a subscription inline.
     */
    fun subcribe(disposable: Disposable): Disposable {
        disposables.add(disposable)
        return disposable
    }

    fun getLanguage(): String {
        val settingsPrefHelper = SettingsPrefHelper(this)
        return settingsPrefHelper.getLanguage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every tracked subscription, and the container stays usable afterwards.
        disposables.clear()
    }
}
