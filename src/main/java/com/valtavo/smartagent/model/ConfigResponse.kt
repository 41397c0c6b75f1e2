/*
 * Holds the app configuration as Gson maps it from JSON: general links and flags, an admin
 * message, and three lists of VPN servers grouped by protocol. Through its interfaces the same
 * object answers update checks from the General block, supplies a flat server list built by
 * ConfigServer.getServerModel, and serves the admin message as a notification. saveConfigToPref
 * copies the General fields into ConfigPrefHelper. The other getters read the parsed object
 * directly and need no earlier call.
 */
package com.valtavo.smartagent.model

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.valtavo.helpers.commons.isPer
import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.model.interfaces.ListServerResponseInterface
import com.valtavo.smartagent.model.interfaces.NotificationInterface
import com.valtavo.smartagent.model.interfaces.ServerResponseInterface
import com.valtavo.smartagent.model.interfaces.UpdateInterface
import com.valtavo.smartagent.view.server.ServerModel

class ConfigResponse:UpdateInterface,ListServerResponseInterface,NotificationInterface {

    @SerializedName("General")
    val general: ConfigGeneral?=null

    @SerializedName("AdminMessage")
    val adminMessage:NotificationModel?=null

    @SerializedName("OpenVPN")
    val openVpn: List<ConfigServer>?=null

    @SerializedName("Cisco")
    val cisco: List<ConfigServer>?=null

    @SerializedName("Ikev")
    val ikev: List<ConfigServer>?=null

    /**
     * Every field has a declared default: strings are null, Version is 0 and ForceUpdate is false.
     * AdminNoteStatus stays nullable, so a missing value can be told apart from false.
     */
    class ConfigGeneral {
        @SerializedName("HomePage")
        val homePage: String? = null


        @SerializedName("Email")
        val email: String? = null


        @SerializedName("Telegram")
        val telegram: String? = null

        @SerializedName("AppUrl")
        val appUrl: String? = null

        @SerializedName("ShareText")
        val shareText: String? = null

        @SerializedName("GooglePlay")
        val googlePlay: String? = null

        @SerializedName("Version")
        val version: Int = 0

        @SerializedName("ForceUpdate")
        val forceUpdate:Boolean=false

        @SerializedName("UpdateLink")
        val updateLink: String? = null

        @SerializedName("ForgetPassword")
        val forgetPassword: String? = null

        @SerializedName("ContactusURL")
        val contactUsURL: String? = null

        @SerializedName("RechargeUrl")
        val rechargeUrl: String? = null

        @SerializedName("TestAccount")
        val testAccount: String? = null

        @SerializedName("LoginUrl")
        val loginUrl: String? = null

        @SerializedName("DirectCall")
        val directCall: String? = null

        @SerializedName("AdminNote")
        val adminNote: String? = null

        @SerializedName("AdminNoteStatus")
        val adminNoteStatus: Boolean? = null

        @SerializedName("TelegramChannel")
        val telegramChannel: String? = null
    }

    /**
     * The id is the only value without a default. Titles and descriptions each come in an English
     * and a Persian variant, and getTitle and getMsg choose between them.
     */
    class NotificationModel(
        @SerializedName("id")
        val id:Int,
        @SerializedName("eng_title")
        val eng_title:String?=null,
        @SerializedName("per_title")
        val per_title:String?=null,
        @SerializedName("eng_description")
        val eng_description:String?=null,
        @SerializedName("per_description")
        val per_description:String?=null,
        @SerializedName("show_popup")
        val show_popup:Boolean=false,
    )

    /**
     * One server entry of any protocol. The type string passed to getServerModel decides whether
     * server or profile is used as the address.
     */
    class ConfigServer:ServerResponseInterface{
        @SerializedName("Server")
        val server:String?=null

        @SerializedName("Profile")
        val profile:String?=null

        @SerializedName("Country")
        val country:String?=null

        @SerializedName("CountryFa")
        val countryFa:String?=null

        /**
         * The type strings must match those passed by getServers. Any other type gives the literal
         * address text instead of a host.
         */
        override fun getServerModel(type:String): ServerModel {
            // OpenVPN servers are addressed by their profile, the others by host
            val address=when(type){
                "OpenVpn"->profile!!
                "Cisco"->server!!
                "IKev2"->server!!
                else -> "Address Error"
            }

            // Prefers the Persian country name. For example, countryFa "" with country "Germany"
            // displays "Germany", and a null country becomes the text "null".
            val displayCountry= if (countryFa.isNullOrEmpty()){
                country.toString()
            }else{
                countryFa.toString()
            }
            // The raw country is passed separately from the display name, so ServerModel receives
            // both.
            return ServerModel(address,type,country.toString(), displayCountry)
        }
    }

    /**
     * toString on the nullable chain gives the text "null" when General is missing, and "12" for
     * Version 12.
     */
    override fun getVersion(): String = general?.version.toString()

    override fun getVersionCode(): Int = general?.version!!

    override fun getLink(): String = general?.updateLink.toString()

    override fun isForceUpdate(): Boolean = general?.forceUpdate!!

    /**
     * Builds a new list on each call, in the order OpenVPN, Cisco, then IKEv2, and skips a missing
     * protocol list. map is used only for its side effect of adding, and its result is discarded.
     */
    override fun getServers(): ArrayList<ServerModel> {
        val servers= ArrayList<ServerModel>()
        openVpn?.let {
              it.map {servers.add(it.getServerModel("OpenVpn"))}
        }
        cisco?.let {
            it.map {servers.add(it.getServerModel("Cisco"))}
        }
        ikev?.let {
            it.map {servers.add(it.getServerModel("IKev2"))}
        }
       return servers
    }


    /**
     * These getters share one pattern: a missing General block or key gives the text "null", not
     * an empty string or null.
     */
    fun getShareText():String= general?.shareText.toString()

    fun getRechargeUrl()= general?.rechargeUrl.toString()

    fun getHomeUrl()=general?.homePage.toString()

    fun getSupportUrl()=general?.contactUsURL.toString()

    fun getTestAccount()=general?.testAccount.toString()

    fun getLoginUrl()=general?.loginUrl.toString()

    fun getTelegramChannel()=general?.telegramChannel.toString()


    /**
     * Writes every General field into ConfigPrefHelper on each call and passes absent values as
     * null.
     */
    fun saveConfigToPref(context:Context){
        val prefHelper=ConfigPrefHelper(context)
        prefHelper.adminNote = general?.adminNote
        // A missing AdminNoteStatus, or a missing General block, is stored as false, since only an
        // explicit true passes the comparison.
        prefHelper.adminNoteStatus = general?.adminNoteStatus==true
        prefHelper.updateLink = general?.updateLink
        prefHelper.forgetPassword = general?.forgetPassword
        prefHelper.testAccount = general?.testAccount
        prefHelper.contactUsURL = general?.contactUsURL
        prefHelper.rechargeUrl = general?.rechargeUrl
        prefHelper.telegramChannel = general?.telegramChannel
        prefHelper.loginUrl = general?.loginUrl
        prefHelper.directCall = general?.directCall
        prefHelper.telegram = general?.telegram
        prefHelper.email = general?.email
        prefHelper.homePage = general?.homePage
        prefHelper.appUrl = general?.appUrl
        prefHelper.googlePlay = general?.googlePlay
        prefHelper.shareText = general?.shareText
        prefHelper.forceUpdate = general?.forceUpdate==true
    }



    /**
     * The popup shows only when an admin message exists and its show_popup is true.
     */
    override fun isPopup(): Boolean = adminMessage?.show_popup == true

    /**
     * The choice between Persian and English follows isPer on the language code. A missing
     * description yields an empty text.
     */
    override fun getMsg(language: String): String {
    return if (language.isPer()){
        adminMessage?.per_description
    }else{
        adminMessage?.eng_description
    }.orEmpty()
    }

    /**
     * Uses the same language choice as getMsg. It falls back to an empty title when the chosen
     * variant or the whole message is missing.
     */
    override fun getTitle(language: String):String {
   return if (language.isPer()){
        adminMessage?.per_title
    }else{
        adminMessage?.eng_title
    }.orEmpty()
    }

    /**
     * Change notes are not part of this configuration, so callers going through UpdateInterface
     * get an empty text here.
     */
    override fun getChanges(): String {
        return ""
    }
}
