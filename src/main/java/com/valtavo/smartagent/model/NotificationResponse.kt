/*
 * Parses a notification reply with the list under key "0". isOk reports success only when status
 * is a JSON boolean true, so "true" given as text fails.
 */
package com.valtavo.smartagent.model

import com.google.gson.annotations.SerializedName
import com.valtavo.smartagent.view.notification.NotificationModel

class NotificationResponse {
    @SerializedName("status")
    private val status:Any?=null

    @SerializedName("0")
    private val notifs:List<NotificationModel>?=null

    fun getNotifications()=notifs!!

    fun isOk(): Boolean {
        var statusSuccess = false
        if (status is Boolean) {
           statusSuccess = status
        }
        return statusSuccess
    }
}
