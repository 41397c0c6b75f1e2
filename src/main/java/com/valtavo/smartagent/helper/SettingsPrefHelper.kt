/*
 * Wraps the private "settings" SharedPreferences file with a typed getter and setter for each key:
 * language, theme, an allowed-apps flag, protocol and server, plus a separate set of tile keys.
 * Each getter supplies its own default when the key is absent. Each setter writes with apply,
 * which updates the in-memory values at once and saves to disk in the background, so a read right
 * after a set sees the new value.
 */
package com.valtavo.smartagent.helper

import android.content.Context
import android.content.SharedPreferences

class SettingsPrefHelper(context: Context) {
    private var shp: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getLanguage(): String {
        // The !! depends on getString returning the non-null default whenever the key has no
        // stored value.
        return shp.getString("language", "fa")!!
    }

    fun setLanguage(value: String) {
        shp.edit().putString("language", value).apply()
    }

    fun getTheme(): String {
        return shp.getString("theme", "dark")!!
    }

    fun setTheme(value: String) {
        shp.edit().putString("theme", value).apply()
    }

    fun getAllowedApps(): Boolean {
        return shp.getBoolean("allowedApps", false)
    }

    fun setAllowedApps(value: Boolean) {
        shp.edit().putBoolean("allowedApps", value).apply()
    }

    fun getProtocol(): String {
        return shp.getString("protocol", "OboPlus")!!
    }

    fun setProtocol(value: String) {
        shp.edit().putString("protocol", value).apply()
    }

    fun getServer(): String {
        return shp.getString("server", "")!!
    }

    fun setServer(value: String) {
        shp.edit().putString("server", value).apply()
    }

    fun getTileActive(): Boolean {
        return shp.getBoolean("tileActive", false)
    }

    fun setTileActive(value: Boolean) {
        shp.edit().putBoolean("tileActive", value).apply()
    }

    fun getTileType(): String {
        return shp.getString("tileType", "")!!
    }

    fun setTileType(value: String) {
        shp.edit().putString("tileType", value).apply()
    }

    /**
     * The tile protocol is stored under its own key with its own default, separate from
     * getProtocol, so the two settings can hold different values.
     */
    fun getTileProtocol(): String {
        return shp.getString("tileProtocol", "Cisco")!!
    }

    fun setTileProtocol(value: String) {
        shp.edit().putString("tileProtocol", value).apply()
    }

    fun getTileServer(): String {
        return shp.getString("tileServer", "")!!
    }

    fun setTileServer(value: String) {
        shp.edit().putString("tileServer", value).apply()
    }
}
