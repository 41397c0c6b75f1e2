/*
 * Parses an update reply with its entries under key "0" and reads only the first. getUpdate falls
 * back to a blank Update when the list is missing or empty. A blank Update has id 0 and null
 * texts, so getVersion gives "null" and getVersionCode gives 0.
 */
package com.valtavo.smartagent.model

import com.google.gson.annotations.SerializedName

class UpdateModel {
    @SerializedName("status")
    private val status: Any? = null

    @SerializedName("0")
    private var update: List<Update>? = null

    fun getUpdate(): Update {
         return if (update.isNullOrEmpty()){
            Update()
        }else{
             update!![0]
        }
    }

    fun getVersion(): String = getUpdate().version.toString()

    fun getVersionCode(): Int = getUpdate().id

    fun getLink(): String = getUpdate().link_download_app.toString()

    /**
     * When the list is non-empty, getUpdate returns this model's own first entry. Blanking its
     * link therefore changes this model too, and the new model shares that same Update object.
     */
    fun getTestModel(): UpdateModel {
        val update = getUpdate()
        val model = UpdateModel()
        update.link_download_app = ""
        model.update = listOf(update)

        return model
    }

    /**
     * Only the codes "us" and "fa" select change notes, and any other code gives an empty text. A
     * missing note in the chosen language gives "null".
     */
    fun getChanges(lang: String) = when (lang) {
        "us" -> getUpdate().changes_en.toString()
        "fa" -> getUpdate().changes_pr.toString()
        else -> ""
    }


    fun isOk(): Boolean {
        var statusSuccess = false
        if (status is Boolean) {
            statusSuccess = status
        }
        return statusSuccess
    }

    class Update {
        @SerializedName("id")
        val id: Int = 0

        @SerializedName("changes_pr")
        val changes_pr: String? = null

        @SerializedName("changes_en")
        val changes_en: String? = null

        @SerializedName("version")
        val version: String? = null

        @SerializedName("link_download_app")
        var link_download_app: String? = null
    }

}
