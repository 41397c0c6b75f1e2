/*
 * Contract for a response that builds a ServerModel for a requested type string.
 */
package com.valtavo.smartagent.model.interfaces

import com.valtavo.smartagent.view.server.ServerModel

interface ServerResponseInterface {
    fun getServerModel(type: String): ServerModel
}
