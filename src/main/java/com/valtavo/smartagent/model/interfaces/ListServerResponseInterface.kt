/*
 * Contract for a response that yields its list of ServerModel entries.
 */
package com.valtavo.smartagent.model.interfaces

import com.valtavo.smartagent.view.server.ServerModel
import java.util.ArrayList

interface ListServerResponseInterface {
    fun getServers(): ArrayList<ServerModel>
}
