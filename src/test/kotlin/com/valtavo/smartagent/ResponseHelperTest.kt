/*
 * Drives the config fetch through ResponseHelper against a local MockWebServer. It checks which
 * failure type reaches onFail, and which toast is shown, for each kind of broken answer. Each case
 * queues one response. failure() then subscribes, runs the main looper until a callback has set
 * the type, and pairs that type with the latest toast.
 */
package com.valtavo.smartagent

import com.valtavo.smartagent.api.VpnApi
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.repository.ApiRepo
import com.valtavo.smartagent.repository.Provider

import java.net.InetAddress
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ResponseHelperTest : AppTest() {
    /**
     * Binds to loopback on port 0, so the system picks a free port. The server lives for one test,
     * and stop() shuts it down afterwards.
     */
    private val server = MockWebServer().apply { start(InetAddress.getLoopbackAddress(), 0) }

    @After
    fun stop() = server.shutdown()

    /** Fetches the config through the helper; gives the type it failed with and the toast shown. */
    private fun failure(repo: ApiRepo = Provider.provideApiRepo()): Pair<String, String?> {
        // Clears earlier toasts, so a success yields null rather than the toast left by the
        // previous case.
        ShadowToast.reset()
        var type: String? = null
        repo.getConfig().subscribeWith(object : ResponseHelper<ConfigResponse>(App.instance) {
            override fun onResponseOk(response: ConfigResponse) { type = "ok" }
            override fun onFail(type_: String) { type = type_ }
        })
        // The response arrives on another thread. The loop runs the main looper until one of the
        // two callbacks has set type.
        TestHost.idleUntil { type != null }
        return type!! to ShadowToast.getTextOfLatestToast()
    }

    /**
     * Each call queues exactly one response, and the next request consumes it in turn.
     */
    private fun answer(code: Int, body: String = "") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Test
    fun httpErrorsAndBrokenJsonFail() {
        // Set before failure() runs, because its default argument builds the repo at call time and
        // must reach the mock server.
        Provider.baseUrl = server.url("/").toString()
        answer(500, "oops")
        assertEquals("server error" to "خطای سرور : 500", failure())
        answer(204) // success without a body
        // A 204 counts as a failure: the expected toast carries 204, just as the first case
        // carries 500.
        assertEquals("server error" to "خطای سرور : 204", failure())
        answer(200, "{\"General\": {\"Version\": 2") // cut short
        assertEquals("IOException" to "Error", failure())
        answer(200, "{\"General\": \"text\"}") // not the expected shape
        assertEquals("JsonSyntaxException" to "JsonSyntaxException", failure())
        answer(200, "{\"General\": {\"Version\": 2}}")
        assertEquals("ok" to null, failure())
    }

    @Test
    fun timeoutAndUnknownHostFail() {
        // NO_RESPONSE keeps the connection open without answering, so only the 300 ms read timeout
        // ends the call.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        val impatient = Retrofit.Builder().baseUrl(server.url("/"))
            .client(OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(VpnApi::class.java)
        // Uses a repo built on its own Retrofit with a short read timeout, so the test need not
        // wait out a longer one.
        assertEquals("timeout" to "internet timeout", failure(ApiRepo(impatient)))

        Provider.baseUrl = "http://nonexistent.invalid/" // .invalid never resolves
        assertEquals("off internet" to "no internet", failure())
    }
}
