/*
 * Parses a server list reply: servers sit under key "0", and status means success only when it is
 * a JSON boolean true, not a string or number.
 */
package com.valtavo.smartagent.model

import com.google.gson.annotations.SerializedName
import com.valtavo.smartagent.view.server.ServerModel

class ServerResponse {
    @SerializedName("status")
    private val status:Any?=null

    @SerializedName("0")
    private val servers:List<ServerModel>?=null

    fun getServers(): List<ServerModel> {
        return servers!!
    }

    fun isOk(): Boolean {
        var statusSuccess = false
        if (status is Boolean) {
            statusSuccess = status
        }
        return statusSuccess
    }
}
