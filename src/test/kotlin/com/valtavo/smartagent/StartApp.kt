package com.valtavo.smartagent

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does, under Robolectric: the App from the manifest, then the manifest's
 * launcher activity; saves a screenshot of the screen it shows in target/screenshot.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launcher, 0)[0].activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} shown; screenshot: ${file.absolutePath}")
    }
}
