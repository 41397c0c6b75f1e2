package com.valtavo.smartagent.helper.commons

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View

import androidx.fragment.app.Fragment

import com.valtavo.smartagent.App
import com.valtavo.smartagent.helper.SettingsPrefHelper

import java.io.File

import okhttp3.ResponseBody

/**
 * Stores the language and shows the screen again in it. With animate the screen is started anew
 * with a fade; otherwise it is recreated in place.
 */
fun Activity.changeLanguage(language: String, animate: Boolean) {
    SettingsPrefHelper(this).setLanguage(language)
    showAgain(animate)
}

fun Activity.changeTheme(theme: String, animate: Boolean) {
    SettingsPrefHelper(this).setTheme(theme)
    showAgain(animate)
}

private fun Activity.showAgain(animate: Boolean) {
    if (animate) {
        finish()
        startActivity(Intent(this, javaClass))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    } else {
        recreate()
    }
}

/**
 * Copies the asset into the cache folder, so it can be read as a file.
 */
fun getFileFromAssets(context: Context, name: String): File {
    val file = File(context.cacheDir, name)
    context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
    return file
}

fun String.getNameFromUrl(): String = Uri.parse(this).lastPathSegment ?: substringAfterLast('/')

/**
 * Writes the body into the app's files folder. Null when the write fails.
 */
fun writeResponseBodyToDisk(body: ResponseBody, fileName: String): File? {
    return try {
        val file = File(App.instance.filesDir, fileName)
        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } finally {
        body.close()
    }
}

/**
 * True when one of the device's networks is a VPN.
 */
fun Fragment.isConnectedToVpn(): Boolean {
    val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.allNetworks.any { cm.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true }
}

/**
 * Arrows are drawn pointing right: right-to-left screens turn them round.
 */
fun Context.getRotationIcon(): Float =
    if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) 180f else 0f
