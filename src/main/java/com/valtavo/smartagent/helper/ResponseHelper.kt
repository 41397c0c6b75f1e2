package com.valtavo.smartagent.helper

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.valtavo.helpers.commons.showToast
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

/**
 *
 * an abstract class of rxJava that we use to manage responses returned from server
 * in one place, so errors can easily be reported back to the user.
 *
 * each error is reported with a short type code, so we can easily tell the kind of error
 * or add more info to it. you can see this in [onFail] function.
 *
 */

abstract class ResponseHelper<T>(private val activity: Context, private val showLoading: Boolean = true, private val showLog: Boolean = true) : DisposableObserver<Response<T>>() {


    override fun onComplete() {

    }
    /**
     * The loading dialog is hidden first, on success and failure alike.
     */
    override fun onNext(response: Response<T>) {
        LoadingHelper.hideLoading(activity)
        // A 2xx response with an empty body takes the error path, so onResponseOk is never passed
        // null.
        if (response.isSuccessful && response.body() != null) {
            Timber.e("response isSuccessful")

            onResponseOk(response.body()!!)
        } else {

            // Shows the status code, e.g. 404, and then reports the type "server error".
            onServerKnownError("خطای سرور : ${response.code()}")
            onFail("server error")
        }
    }

    /**
     * SocketTimeoutException and UnknownHostException are both IOException subclasses, so they are
     * tested before the general IOException case.
     */
    override fun onError(e: Throwable) {
        LoadingHelper.hideLoading(activity)

        e.printStackTrace()

        if (e is HttpException) {
            Timber.e("HttpException")

            onServerError(e)
            onFail("HttpException")
        } else if (e is SocketTimeoutException) {
            Timber.e("SocketTimeoutException")
            showLog("internet timeout")
            onFail("timeout")
        } else if (e is IOException) {
            Timber.e("IOException")

            if (e is UnknownHostException) {
                Timber.e("UnknownHostException : this means user turn off wifi and mobile data")
                showLog("no internet")
                onFail("off internet")
            } else {
                // Only this branch calls onIOException. Every other failure goes through onFail
                // alone.
                onFail("IOException")
                onIOException()
            }


        } else if (e is JsonSyntaxException) {
            Timber.e("JsonSyntaxException")
            showLog("JsonSyntaxException")
            onFail("JsonSyntaxException")
        } else {
            showLog("Error")
            Timber.e("Unknown Exception")
            onFail("Throwable")
        }

    }

    abstract fun onResponseOk(response: T)

    /**
     * Toasts appear only when showLog is true, and Timber logging runs either way.
     */
    private fun showLog(msg: String) {
        if (showLog)
            activity.showToast(msg)
    }

    private fun onServerError(e: HttpException) {
        Timber.e("onServerError code : ${e.code()}")
        showLog("ServerError code : ${e.code()}")

    }

    fun onServerKnownError(error_msg: String) {
        showLog(error_msg)
    }

    open fun onIOException() {
        showLog("Error")
    }

    /**
     * Receives the short type code, e.g. "timeout" or "off internet". The default does nothing.
     */
    open fun onFail(type: String) {

    }

}
