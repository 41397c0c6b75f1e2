/*
 * Retrofit endpoints for remote config, login, update check, settings and file download. Each
 * method returns an RxJava Observable of the full retrofit2 Response, so a subscriber can check
 * the status code before reading the body. Relative paths resolve against the Retrofit instance's
 * base URL, while login and downloadVpn take the whole URL as an argument through @Url.
 */
package com.valtavo.smartagent.api

import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.model.LoginResponse
import com.valtavo.smartagent.model.SettingsModel
import com.valtavo.smartagent.model.UpdateModel
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface VpnApi {

    //**********************************************config************************************************

    @GET("app/Configres.json")
    fun getConfig(): Observable<Response<ConfigResponse>>

    //**********************************************loginApi************************************************
    @POST
    @FormUrlEncoded
    fun login(@Url url: String, @Field("user") username: String, @Field("pass") password: String): Observable<Response<LoginResponse>>

    //********************************************checkUpdate************************************************

    @POST("api/apiAllUpdateAppAndroid")
    fun checkUpdate(): Observable<Response<UpdateModel>>

    @GET("api/apiAllSettings")
    fun getSettings(): Observable<Response<SettingsModel>>

    @Streaming
    @GET
    fun downloadVpn(@Url fileUrl: String): Observable<Response<ResponseBody>>

}
