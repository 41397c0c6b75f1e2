/*
 * Holds one notification as Gson reads it from JSON, with a title and a description in two
 * languages and a flag for showing it as a popup; the NotificationInterface methods use the
 * language string passed in to choose which text they return.
 */
package com.valtavo.smartagent.view.notification

import com.google.gson.annotations.SerializedName
import com.valtavo.helpers.commons.isPer
import com.valtavo.smartagent.model.interfaces.NotificationInterface

class NotificationModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("eng_title")
    val eng_title: String? = null,
    @SerializedName("per_title")
    val per_title: String? = null,
    @SerializedName("eng_description")
    val eng_description: String? = null,
    @SerializedName("per_description")
    val per_description: String? = null,
    @SerializedName("show_popup")
    val show_popup: Boolean = false
) : NotificationInterface {
    override fun isPopup(): Boolean =show_popup
    override fun getMsg(language: String): String {
        // A missing text in the chosen language shows as an empty text.
        return (if (language.isPer()) per_description else eng_description).orEmpty()
    }

    /**
     * isPer picks the per_title field and any other language gets eng_title, the same choice
     * getMsg makes for the descriptions.
     */
    override fun getTitle(language: String): String {
        return (if (language.isPer()) per_title else eng_title).orEmpty()
    }
}
