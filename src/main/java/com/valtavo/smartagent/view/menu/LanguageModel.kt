/*
 * A language's display name and image resource id, both optional.
 */
package com.valtavo.smartagent.view.menu

import com.google.gson.annotations.SerializedName

class LanguageModel(@SerializedName("name") val name: String? = null, @SerializedName("img") val img: Int? = null)
