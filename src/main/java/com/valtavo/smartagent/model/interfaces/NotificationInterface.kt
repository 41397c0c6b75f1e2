/*
 * Contract for a notification whose title and message are chosen by language code.
 */
package com.valtavo.smartagent.model.interfaces

interface NotificationInterface {
    fun getTitle(language: String): String
    fun getMsg(language: String): String
    fun isPopup(): Boolean
}
