package com.valtavo.smartagent

import android.app.Activity
import android.os.Looper

import com.valtavo.smartagent.repository.Provider

import java.io.File
import java.time.Duration

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * Base of the app's tests. The main screen animates without end, so frames run only as the tests
 * move the clock, not on every idle.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)
}

/**
 * The host's part in tests: the stand-in API server, running the main looper while background
 * work (HTTP on the io scheduler) finishes, and starting the activity another one asked for.
 */
object TestHost {
    private val servers = HashMap<String, String>()

    /** Starts stubs/server's ApiServer (once per data folder) on a free port and points the app at it. */
    fun useApiServer(dataDir: File = File("stubs/server")): String {
        val url = servers.getOrPut(dataDir.absolutePath) {
            val process = ProcessBuilder("java", "stubs/server/ApiServer.java", "0", dataDir.absolutePath)
                .redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val line = process.inputStream.bufferedReader().readLine()
            Regex("http://127\\.0\\.0\\.1:\\d+/").find(line)!!.value
        }
        Provider.baseUrl = url
        return url
    }

    /**
     * Runs the main looper in steps of 20 ms of its clock until the condition holds (5 s at most):
     * results posted from other threads are due a moment after they are posted.
     */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    fun next(activity: Activity): Activity {
        val intent = shadowOf(activity).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
