/*
 * Wraps VpnApi calls as Observables passed through networkSchedulers. Each call logs a tag through
 * Timber for every response it emits. The config, notification and server methods all issue the
 * same getConfig request and differ only in the tag they log, so callers must pick what they need
 * out of ConfigResponse.
 */
package com.valtavo.smartagent.repository

import android.content.Context
import com.valtavo.helpers.commons.networkSchedulers
import com.valtavo.smartagent.api.VpnApi
import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.model.LoginResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import timber.log.Timber

class ApiRepo(private val api: VpnApi) {

    fun login(context: Context, username: String, password: String)
            : Observable<Response<LoginResponse>> {
        // A new ConfigPrefHelper is built on every call, so the login URL is whatever is stored in
        // preferences at that moment rather than when the repo was created.
        return api.login(ConfigPrefHelper(context).loginUrl.toString(), username, password)
            .networkSchedulers()
            .doOnNext {
                Timber.i("login")
            }
    }

    fun getConfig()
            : Observable<Response<ConfigResponse>> {
        return api.getConfig()
            .networkSchedulers()
            .doOnNext {
                Timber.i("getConfig")
            }
    }
    fun getNotifications()
            : Observable<Response<ConfigResponse>> {
        return api.getConfig()
            .networkSchedulers()
            .doOnNext {
                Timber.i("getNotifications")
            }
    }

    fun getServers(): Observable<Response<ConfigResponse>> {
        return api.getConfig()
            .networkSchedulers()
            .doOnNext {
                Timber.i("getServers")
            }
    }

    fun downloadVpnApi(url: String) : Observable<Response<ResponseBody>> {
        // The url is passed through unchanged and the raw body is returned without parsing.
        return api.downloadVpn(url)
            .networkSchedulers()
            .doOnNext {
                Timber.i("getSettings")
            }
    }
}
