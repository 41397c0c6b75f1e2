/*
 * Stores login credentials and the current connection session in the private "pref" file, with one
 * key per property. The defaults describe a fresh install: disconnected, start time 0, traffic
 * counters at "0 kb", and the app marked on.
 */
package com.valtavo.smartagent.helper

import android.content.Context
import android.content.SharedPreferences

class PrefHelper(context: Context) {

    private val shp: SharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE)

    var username: String
        get() = shp.getString("username", "")!!
        set(value) = shp.edit().putString("username", value).apply()


    var password: String
        get() = shp.getString("password", "")!!
        set(value) = shp.edit().putString("password", value).apply()


    var connectionState: String
        get() = shp.getString("connectionState", "disconnect")!!
        set(value) = shp.edit().putString("connectionState", value).apply()

    /**
     * Reads 0 until a value has been stored.
     */
    var startTime: Long
        get() = shp.getLong("startTime", 0)
        set(value) = shp.edit().putLong("startTime", value).apply()

    /**
     * Traffic counters are kept as display text such as "0 kb", not as numbers, so they cannot be
     * added without first being parsed.
     */
    var lastReceiveByte: String
        get() = shp.getString("lastReceiveByte", "0 kb")!!
        set(value) = shp.edit().putString("lastReceiveByte", value).apply()

    var lastSendByte: String
        get() = shp.getString("lastSendByte", "0 kb")!!
        set(value) = shp.edit().putString("lastSendByte", value).apply()

    var isAppOn: Boolean
        get() = shp.getBoolean("isAppOn", true)
        set(value) = shp.edit().putBoolean("isAppOn", value).apply()
}
