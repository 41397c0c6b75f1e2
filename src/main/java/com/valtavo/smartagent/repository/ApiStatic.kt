/*
 * Fetches the config for an activity or fragment and hands the subscription to the activity's
 * subcribe. On a successful response the config is written to preferences first, and then the
 * caller's callback receives it.
 */
package com.valtavo.smartagent.repository

import com.valtavo.helpers.base.BaseActivity
import com.valtavo.helpers.base.BaseFragment
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.model.ConfigResponse

class ApiStatic(val activity: BaseActivity) {
    /**
     * A fragment with no activity, or one whose activity is not a BaseActivity, makes this cast
     * throw.
     */
    constructor(fragment: BaseFragment) : this(fragment.activity as BaseActivity)

    fun updateConfig(doOnUpdated: (response: ConfigResponse) -> Unit) {
        activity.subcribe(
            Provider.provideApiRepo().getConfig().subscribeWith(object :
                ResponseHelper<ConfigResponse>(activity) {
                override fun onResponseOk(response: ConfigResponse) {
                    // Saved before the callback runs, so doOnUpdated and any code reading these
                    // preferences see the new values.
                    response.saveConfigToPref(activity)
                    doOnUpdated(response)
                }
            })
        )
    }
}
