/*
 * Keeps server-supplied configuration in one preferences file, with one key per property, each key
 * spelled the same as its property. The properties are independent, so they can be set in any
 * order. Every instance opened on the same context reads the same values.
 */
package com.valtavo.smartagent.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds remote config values in the private "config" preferences file. Writes use
 * apply(), so they reach disk asynchronously, but a read in the same process sees the new value at
 * once.
 */
class ConfigPrefHelper(context: Context) {

    /**
     * MODE_PRIVATE keeps the "config" file readable only by this app's own uid.
     */
    private val shp: SharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE)

    /**
     * Although typed String?, the getter never returns null, because a missing key reads as "".
     * Setting null goes through putString, which Android treats as removing the key, so the next
     * read gives "" again.
     */
    var adminNote: String?
        get() = shp.getString("adminNote", "")!!
        set(value) = shp.edit().putString("adminNote", value).apply()

    /**
     * Reads false until a stored config sets it.
     */
    var adminNoteStatus: Boolean
        get() = shp.getBoolean("adminNoteStatus", false)
        set(value) = shp.edit().putBoolean("adminNoteStatus", value).apply()

    var updateLink: String?
        get() = shp.getString("updateLink", "")!!
        set(value) = shp.edit().putString("updateLink", value).apply()

    var forgetPassword: String?
        get() = shp.getString("forgetPassword", "")!!
        set(value) = shp.edit().putString("forgetPassword", value).apply()


    var telegram: String?
        get() = shp.getString("telegram", "")!!
        set(value) = shp.edit().putString("telegram", value).apply()


    var rechargeUrl: String?
        get() = shp.getString("rechargeUrl", "")!!
        set(value) = shp.edit().putString("rechargeUrl", value).apply()

    var telegramChannel: String?
        get() = shp.getString("telegramChannel", "")!!
        set(value) = shp.edit().putString("telegramChannel", value).apply()

    /**
     * Like the other strings, this reads "" before any config is saved, so a caller gets an empty
     * URL rather than null.
     */
    var loginUrl: String?
        get() = shp.getString("loginUrl", "")!!
        set(value) = shp.edit().putString("loginUrl", value).apply()


    var directCall: String?
        get() = shp.getString("directCall", "")!!
        set(value) = shp.edit().putString("directCall", value).apply()

    var email: String?
    get() = shp.getString("email", "")!!
        set(value) = shp.edit().putString("email", value).apply()

    var homePage: String?
        get() = shp.getString("homePage", "")!!
        set(value) = shp.edit().putString("homePage", value).apply()


    var contactUsURL: String?
        get() = shp.getString("contactUsURL", "")!!
        set(value) = shp.edit().putString("contactUsURL", value).apply()


    var appUrl: String?
        get() = shp.getString("appUrl", "")!!
        set(value) = shp.edit().putString("appUrl", value).apply()


    var version: String?
        get() = shp.getString("version", "")!!
        set(value) = shp.edit().putString("version", value).apply()


    var googlePlay: String?
        get() = shp.getString("googlePlay", "")!!
        set(value) = shp.edit().putString("googlePlay", value).apply()


    var shareText: String?
        get() = shp.getString("shareText", "")!!
        set(value) = shp.edit().putString("shareText", value).apply()

    /**
     * Defaults to false, so with nothing stored this flag stays off.
     */
    var forceUpdate: Boolean
        get() = shp.getBoolean("forceUpdate", false)
        set(value) = shp.edit().putBoolean("forceUpdate", value).apply()



    /**
     * An empty result cannot tell an unset key apart from an empty string that was stored.
     */
    var testAccount: String?

        get() = shp.getString("testAccount", "")!!
        set(value) = shp.edit().putString("testAccount", value).apply()




}
