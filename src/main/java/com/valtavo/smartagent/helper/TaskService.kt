/*
 * Unbound service whose lifetime marks whether the app is running: onCreate sets PrefHelper's
 * isAppOn to true and onDestroy sets it to false. Stopping itself when the task is removed lets
 * onDestroy clear the flag.
 */
package com.valtavo.smartagent.helper

import android.app.Service
import android.content.Intent
import android.os.IBinder

import timber.log.Timber

class TaskService : Service() {
    override fun onCreate() {
        super.onCreate()
        Timber.e("TaskService onCreate")
        PrefHelper(this).isAppOn = true
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("TaskService onDestroy")
        PrefHelper(this).isAppOn = false
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind; the service can only be started.
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }
}
