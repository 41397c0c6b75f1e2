/*
 * Parses a settings reply whose entries sit under key "0". Only the first entry's Android app link
 * is read, and status counts as success only as a boolean true.
 */
package com.valtavo.smartagent.model

import com.google.gson.annotations.SerializedName

class SettingsModel {
    @SerializedName("status")
    private val status: Any? = null

    @SerializedName("0")
    private val data: List<Data>? = null

    /**
     * Gives null when the list is missing or empty.
     */
    fun getShareLink(): String? {
        return if (data.isNullOrEmpty()) null else data[0].app_android
    }

    fun isOk(): Boolean {
        var statusSuccess = false
        if (status is Boolean) {
            statusSuccess = status
        }
        return statusSuccess
    }

    class Data {
        @SerializedName("app_android")
        val app_android: String? = null
    }
}
