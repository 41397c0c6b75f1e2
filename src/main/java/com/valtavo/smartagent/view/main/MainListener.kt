/*
 * Callback that receives a notification count.
 */
package com.valtavo.smartagent.view.main

interface MainListener {
    fun onNotificationCount(count:Int)
}
