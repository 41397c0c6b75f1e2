/*
 * Callback that reports a ServerModel through onDataReceived, or a failure through onError.
 */
package com.valtavo.smartagent.api

import com.valtavo.smartagent.view.server.ServerModel

interface DownloadDataInterface {
    fun onDataReceived(data: ServerModel)
    fun onError(e: Throwable)
}
