/*
 * Holds a user record that Gson fills from a JSON response and exposes it through UserInterface.
 * SerializedName maps the snake_case and capitalized JSON keys onto the fields. Every value is
 * kept as text, so the flags msg and expired become booleans only by comparing their lower-cased
 * text.
 */
package com.valtavo.smartagent.model

import com.google.gson.annotations.SerializedName
import com.valtavo.smartagent.model.interfaces.UserInterface
import java.util.Locale

class UserModel: UserInterface {

    var username = ""
    var password = ""

    @SerializedName("msg")
    var msg = ""

    @SerializedName("multi_login")
    var multiLogin = ""

    @SerializedName("online_status")
    var online_status: Int? = null

    @SerializedName("first_login")
    var firstLogin = ""

    @SerializedName("Days")
    var days = ""

    @SerializedName("Hours")
    var hours = ""

    @SerializedName("Minutes")
    var minutes = ""

    @SerializedName("Seconds")
    var seconds = ""

    @SerializedName("nearest_exp_date_milady")
    var expDateMilady = ""

    @SerializedName("nearest_exp_date_jalali")
    var expDateJalali = ""

    @SerializedName("rel_exp_date")
    var relExpDate = ""

    @SerializedName("expired")
    var expired = ""

    @SerializedName("firstuse")
    var firstuse = ""

    override fun isExpired(): Boolean {
        // Only the text true, in any letter case, counts as expired, so an omitted field keeps its
        // default and gives false.
        return this.expired.toLowerCase(Locale.getDefault()) == "true"
    }

    override fun getExpireDate(): String {
        // Returns the Jalali form only; expDateMilady is not reachable through the interface.
        return expDateJalali
    }

    override fun getUsernameString(): String {
        return username
    }

    override fun getFirstLoginDate(): String {
        return firstLogin
    }

    override fun getExpireDay(): String {
        // Returns the Days value as the server sent it; nothing here computes it from the expiry
        // dates.
        return days
    }

    override fun isOk(): Boolean {
        // Success means msg equals foundok regardless of case; any other message yields false.
        return this.msg.toLowerCase(Locale.getDefault()) == "foundok"
    }
}
