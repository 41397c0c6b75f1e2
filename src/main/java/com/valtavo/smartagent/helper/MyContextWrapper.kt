package com.valtavo.smartagent.helper

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration

import java.util.Locale

/**
 * A context whose resources follow the given language: its locale and its layout direction.
 */
class MyContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, language: String): ContextWrapper {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            return MyContextWrapper(context.createConfigurationContext(config))
        }
    }
}
