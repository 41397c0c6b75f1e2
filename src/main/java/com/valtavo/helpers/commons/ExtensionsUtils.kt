/*
 * Kotlin helpers for Android screens: toasts, RxJava scheduling, fragment and activity navigation,
 * view visibility with transitions, short view animations, and a byte-count formatter. Most
 * helpers are one call deep and share no state. Animation timing derives from
 * animationDurationShort: tint changes take half of it, and a fade swap spends a quarter on each
 * half. Navigation through goTo always finishes the calling activity.
 */
package com.valtavo.helpers.commons

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavo.smartagent.helper.LoadingHelper
import com.valtavo.smartagent.view.server.ServerModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

object ExtensionsUtils {
    /**
     * True when the device runs API level sdk or newer; for example isAbove(26) is false on API
     * 25.
     */
    fun isAbove(sdk: Int) = Build.VERSION.SDK_INT >= sdk

    /**
     * Powers of 1000: 999 gives "999 B", 1500 gives "1.5 kB", 2500000 gives "2.5 MB".
     */
    fun humanReadableByteCountSI(bytes: Long): String {
        // Any count below 1000, including every negative one, is printed as whole bytes with no
        // unit prefix.
        if (bytes < 1000) return "$bytes B"
        var value = bytes.toDouble()
        var unit = 0
        // Dividing while value is at least 999.95 keeps the result from printing as 1000.0. For
        // example, 999950 bytes becomes 999.95 after one step and 0.99995 after a second, which
        // formats as "1.0 MB" rather than "1000.0 kB". The cap of 6 stops at the last letter in
        // the table.
        while (value >= 999.95 && unit < 6) {
            value /= 1000
            unit++
        }
        // unit is at least 1 here because bytes >= 1000 makes the loop run at least once, so unit
        // - 1 picks k for 1, M for 2, and so on. Locale.US keeps a dot as the decimal mark.
        return String.format(Locale.US, "%.1f %cB", value, "kMGTPE"[unit - 1])
    }
}

fun Context.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/**
 * requireContext throws IllegalStateException when the fragment is not attached.
 */
fun Fragment.showToast(msg: String) = requireContext().showToast(msg)

/** Work runs on the io scheduler and results arrive on the main thread. */
fun <T> Observable<T>.networkSchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Each item waits the period after the one before it. */
fun <T> Observable<T>.delayEach(period: Long, unit: TimeUnit): Observable<T> =
    concatMap { Observable.just(it).delay(period, unit) }

/**
 * Catches only Exception, so an Error thrown by block still propagates. Failures are printed and
 * otherwise swallowed, so the caller cannot tell whether block finished.
 */
fun doOnTry(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Dialog.basicConfig(layout: Int, cancelable: Boolean) {
    setContentView(layout)
    setCancelable(cancelable)
}

/**
 * Shows the fragment in the container, sliding in from the gravity side (fading in for CENTER):
 * added over what the container shows (which keeps its view), or replacing it when add is false.
 */
fun FragmentManager.changeTo(container: Int, fragment: Fragment, addToBackStack: Boolean, gravity: Int, add: Boolean = true) {
    fragment.enterTransition = if (gravity == Gravity.CENTER) Fade() else Slide(gravity)
    val transaction = if (add) beginTransaction().add(container, fragment) else beginTransaction().replace(container, fragment)
    // With a back-stack entry, Back reverses this transaction: it removes the added fragment or
    // restores the replaced one.
    if (addToBackStack) transaction.addToBackStack(null)
    // commit() schedules the transaction, so the fragment is not in the container until the
    // manager runs it.
    transaction.commit()
}

fun View.changeVisibility(visibility: Int, gravity: Int? = null) {
    val parent = parent
    // The transition must begin before the visibility changes so it records the starting state.
    // Without a gravity or a ViewGroup parent, the change is immediate.
    if (gravity != null && parent is ViewGroup)
        TransitionManager.beginDelayedTransition(parent, if (gravity == Gravity.CENTER) Fade() else Slide(gravity))
    this.visibility = visibility
}

fun View.visibleByBoolean(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun Activity.delay(millis: Long, block: () -> Unit) {
    // The main looper is used whatever thread calls this, so block runs on the UI thread after at
    // least millis.
    Handler(Looper.getMainLooper()).postDelayed(block, millis)
}

/** With clearTask the new screen starts a new task, with nothing behind it. */
fun Activity.goTo(activity: Class<out Activity>, clearTask: Boolean = false) {
    val intent = Intent(this, activity)
    if (clearTask) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
    // The calling activity finishes after starting the next one, so Back does not return to it.
    finish()
}

fun Fragment.goTo(activity: Class<out Activity>, clearTask: Boolean = false) = requireActivity().goTo(activity, clearTask)

fun Activity.showLoading() = LoadingHelper.showLoading(this)

/**
 * attachToRoot is false: the layout gets this group's layout params but is left for the caller,
 * such as a RecyclerView adapter, to attach.
 */
fun ViewGroup.inflate(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

fun RecyclerView.init() {
    layoutManager = LinearLayoutManager(context)
}

/**
 * The cast is unchecked, so a wrong T is not caught here; a ClassCastException surfaces where the
 * caller uses the result as a concrete type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.getAdp(): T = adapter as T

fun String.isPer() = this == LANGUAGE_FA

/**
 * Exact, case-sensitive match on serverType; the list order is kept.
 */
fun List<ServerModel>.filterByProtocol(protocol: String) = filter { it.serverType == protocol }

fun Context.openInBrowser(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun Context.shareText(text: String) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // A null title leaves the chooser's title to the system.
    startActivity(Intent.createChooser(intent, null))
}

fun Context.rcheckPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun setEventBus(subscriber: Any, register: Boolean) {
    if (register) EventBus.getDefault().register(subscriber) else EventBus.getDefault().unregister(subscriber)
}

fun ImageView.setTint(color: Int) =
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, color)))

fun ImageView.setTintColorWithAnimation(fromColor: Int, toColor: Int) {
    // Both arguments are color resource ids resolved here; ofArgb interpolates each ARGB channel
    // separately.
    val animator = ValueAnimator.ofArgb(ContextCompat.getColor(context, fromColor), ContextCompat.getColor(context, toColor))
    animator.addUpdateListener { ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(it.animatedValue as Int)) }
    // Half of animationDurationShort, the same total as a swapWithFade.
    animator.duration = animationDurationShort / 2
    animator.start()
}

/** Fades out, swaps the content, and fades back in. */
private fun View.swapWithFade(swap: () -> Unit) {
    // Each half takes a quarter of animationDurationShort. The swap runs in the end action, so the
    // new content appears only once the view is fully transparent.
    animate().alpha(0f).setDuration(animationDurationShort / 4).withEndAction {
        swap()
        animate().alpha(1f).setDuration(animationDurationShort / 4)
    }
}

fun ImageView.setImageWithAnimation(image: Int) = swapWithFade { setImageResource(image) }

fun TextView.setTextWithAnimation(text: String) = swapWithFade { this.text = text }

private fun View.slideIn(fromX: Float, fromY: Float, duration: Long) {
    // The offset is applied at once and then animated back to zero, so the view travels from the
    // offset to its laid-out place.
    translationX = fromX
    translationY = fromY
    animate().translationX(0f).translationY(0f).setDuration(duration)
}

private const val SLIDE_DISTANCE = 300f

fun View.startTopAnimation(duration: Long = animationDurationShort) = slideIn(0f, -SLIDE_DISTANCE, duration)

fun View.startBottomAnimation(duration: Long = animationDurationShort) = slideIn(0f, SLIDE_DISTANCE, duration)

fun View.startLeftAnimation(duration: Long = animationDurationShort) = slideIn(-SLIDE_DISTANCE, 0f, duration)

fun View.startRightAnimation(duration: Long = animationDurationShort) = slideIn(SLIDE_DISTANCE, 0f, duration)

fun View.startFadeInAnimation(duration: Long = animationDurationShort) {
    // Alpha is forced to 0 first, so an already visible view blinks out before fading in.
    alpha = 0f
    animate().alpha(1f).setDuration(duration)
}

fun View.startMakeBiggerAnimation(duration: Long) {
    // Scales from the current scale to 1.2 and stays there; nothing here returns it to 1.
    animate().scaleX(1.2f).scaleY(1.2f).setDuration(duration)
}
