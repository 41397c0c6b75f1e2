/*
 * Base fragment that applies the stored theme to its context before creation. It offers helpers
 * that branch on the stored language and theme, plus a click binder for a back button. Rx
 * subscriptions passed to subcribe live until the fragment's view is destroyed.
 */
package com.valtavo.helpers.base

import android.os.Bundle
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.valtavo.helpers.commons.LANGUAGE_US
import com.valtavo.helpers.commons.THEME_DARK
import com.valtavo.helpers.commons.THEME_LIGHT
import com.valtavo.smartagent.App
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.SettingsPrefHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseFragment : Fragment() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // configs need before super
        configTheme()
        super.onCreate(savedInstanceState)
    }

    private fun configTheme() {
        val context = requireContext()
        val theme = SettingsPrefHelper(context).getTheme()
        when (theme) {
            THEME_DARK -> requireContext().setTheme(R.style.AppTheme)
            THEME_LIGHT -> requireContext().setTheme(R.style.AppThemeWhite)
        }
    }

    /**
     * The optional func runs first, then the host activity handles the back press.
     */
    fun back(view: ImageView, func: (() -> Unit)? = null) {
        view.setOnClickListener {
            func?.invoke()
            requireActivity().onBackPressed()
        }
    }

    fun getUsername() = App.instance.username

    /**
     * Only "us" runs doOnEng; "fa" and any unknown or default value run doOnPersian.
     */
    fun languageConfig(doOnPersian: () -> Unit, doOnEng: () -> Unit) {
        val context = requireContext()
        if (SettingsPrefHelper(context).getLanguage() == LANGUAGE_US)
            doOnEng.invoke()
        else
            doOnPersian.invoke()
    }

    /**
     * Only "dark" runs doOnDark; every other stored value runs doOnWhite.
     */
    fun themeConfig(doOnDark: () -> Unit, doOnWhite: () -> Unit) {
        val context = requireContext()
        if (SettingsPrefHelper(context).getTheme() == THEME_DARK)
            doOnDark.invoke()
        else
            doOnWhite.invoke()
    }

    fun getLanguage(): String {
        val context = requireContext()
        return SettingsPrefHelper(context).getLanguage()
    }

    fun subcribe(disposable: Disposable): Disposable {
        disposables.add(disposable)
        return disposable
    }

    /**
     * CompositeDisposable.remove also disposes the item it removes, so this ends that
     * subscription.
     */
    fun despose(disposable: Disposable) {
        disposables.remove(disposable)
    }

    /**
     * Cleared with the view rather than in onDestroy, so subscriptions stop when the view goes
     * even if the fragment survives.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}
