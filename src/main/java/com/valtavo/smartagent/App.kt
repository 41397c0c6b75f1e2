/*
 * Application class that sets up process-wide services once at startup and exposes itself through
 * instance. onCreate opens the database, installs the ViewPump font interceptor that
 * BaseActivity's wrapped context relies on, and plants logging. It then initializes VPN status,
 * notification and restriction handling, and loads native libraries. The crash helpers form a
 * chain: startCatcher keeps the looper running, UncaughtHandler reposts background errors onto
 * that looper, and showCrashDisplayActivity opens LogActivity with the error.
 */
package com.valtavo.smartagent

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode

import androidx.appcompat.app.AlertDialog
import androidx.multidex.MultiDexApplication

import app.openconnect.core.FragCache
import app.openconnect.core.ProfileManager

import com.getkeepsafe.relinker.ReLinker
import com.valtavo.helpers.commons.ExtensionsUtils
import com.valtavo.smartagent.repository.AppDatabase
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.test.LogActivity

import de.blinkt.openvpn.RadNotificationHelper
import de.blinkt.openvpn.api.AppRestrictions
import de.blinkt.openvpn.core.PRNGFixes
import de.blinkt.openvpn.core.StatusListener

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.io.Serializable

import timber.log.Timber

class App : MultiDexApplication() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var database: AppDatabase
        private set
    /**
     * Not set here; it must be assigned before BaseFragment.getUsername reads it, or that call
     * throws.
     */
    lateinit var username: String
    private var mStatus = StatusListener()

    companion object {
        // Set at the start of onCreate, so code running during the later setup steps can already
        // use it.
        lateinit var instance: App
            private set
    }
    /**
     * Replaces the listener with a fresh one and initializes it against this application.
     */
    fun updateOpenVpnStateListener() {
        mStatus = StatusListener()
        mStatus.init(this)
    }


    override fun onCreate() {
        super.onCreate()
        instance = this
        database = Provider.provideDatabase(this)
        // The font path is relative to the app assets and becomes the default for views inflated
        // through ViewPumpContextWrapper.
        ViewPump.init(
            ViewPump.builder().addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("font/IRANSansMobile.ttf")
                        .build()
                )
            ).build()
        )
        Timber.plant(Timber.DebugTree())

        PRNGFixes.apply()

        // Notification channels exist only from Android O onward, so older versions skip this.
        if (ExtensionsUtils.isAbove(Build.VERSION_CODES.O)) {
            RadNotificationHelper.createNotificationChannels(this)
        }
        mStatus.init(this)

        // App restrictions are checked only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppRestrictions.getInstance(this).checkRestrictions(this)
        }
        // The native libraries load before ProfileManager and FragCache initialize. An Exception
        // at any step skips the remaining steps, is printed, and startup continues.
        try {
            ReLinker.loadLibrary(this, "androidbridge")
            ReLinker.loadLibrary(this, "openconnect")
            ReLinker.loadLibrary(this, "stoken")
            ProfileManager.init(applicationContext)
            FragCache.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Must run on a thread with a looper, since Handler() and Looper.loop both bind to the calling
     * thread.
     */
    private fun startCatcher() {
        val defHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The handler is bound to the calling thread, so errors from other threads are replayed
        // there.
        Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler(Handler()))
        // Keeps the main looper running and shows the crash screen for each escaped error
        while (true) {
            try {
                Looper.loop()
                Thread.setDefaultUncaughtExceptionHandler(defHandler)
                throw RuntimeException("Main thread loop unexpectedly exited")
            } catch (e: Throwable) {
                e.printStackTrace()
                showCrashDisplayActivity(e)
            }
        }
    }

    class UncaughtHandler(private val mHandler: Handler) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, ex: Throwable) {
            // Rethrowing inside the posted task makes the error escape Looper.loop on the
            // handler's thread, where startCatcher catches it.
            mHandler.post { throw BackgroundException(ex, 100, "smartagent") }
        }
    }

    private fun showCrashDisplayActivity(throwable: Throwable) {
        val intent = Intent(this, LogActivity::class.java)
        // NEW_TASK is required to start an activity from an application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Throwable implements Serializable, so the cast always succeeds; LogActivity reads it
        // under key "e".
        intent.putExtra("e", throwable as Serializable)
        startActivity(intent)

    }

    class BackgroundException(e: Throwable, val tid: Int, val threadName: String) :
        RuntimeException(e)

    private fun dialog(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(msg)
            .setCancelable(true)
            .setPositiveButton("ok") { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        alert.setTitle("R crash log")
        alert.show()
    }

    private fun enableStrictModes() {
        // detectAll with penaltyDeath logs any VM policy violation and then kills the process.
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDeath()
                .build()
        )
    }

}
