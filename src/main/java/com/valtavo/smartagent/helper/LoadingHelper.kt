/*
 * Shows and hides one app-wide loading dialog held in a static field. A second showLoading while
 * the dialog is visible does nothing. hideLoading dismisses whichever dialog was built last, so
 * each show should be paired with a hide.
 */
package com.valtavo.smartagent.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.valtavo.smartagent.R

object LoadingHelper {
    private var dialog: Dialog? = null


    @SuppressLint("InflateParams")
    fun showLoading(context: Context) {
        try {
            // Returning early here stops repeated calls from stacking dialogs.
            if (dialog != null && dialog!!.isShowing)
                return
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // context must be an Activity, because both this path and the retry cast it to get a
            // layout inflater and the UI thread.
            val layoutInflater = (context as Activity).layoutInflater
            val view = layoutInflater.inflate(R.layout.loading, null)
            dialog = Dialog(context)
            dialog?.setContentView(view)
            dialog?.setCanceledOnTouchOutside(false)

            dialog?.show()
        } catch (e: Exception) {
            // Retry on the UI thread when the dialog could not be shown from the current thread
            (context as Activity).runOnUiThread(object : Runnable {
                @SuppressLint("InflateParams")
                override fun run() {
                    try {
                        // While dialog is still null the !! throws, and the catch lets the code
                        // fall through to build a new dialog.
                        if (dialog?.isShowing!!)
                            return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val layoutInflater = context.layoutInflater
                    val view = layoutInflater.inflate(R.layout.loading, null)
                    dialog = Dialog(context)
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    try {
                        dialog?.show()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }
            })
        }

    }


    fun hideLoading(context: Context) {

        try {
            // The field keeps the dismissed dialog, so a later showLoading sees isShowing as false
            // and builds a fresh one.
            dialog?.dismiss()
        } catch (e: Exception) {
            try {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        dialog?.dismiss()
                    }
                })
            } catch (e1: Exception) {
                e1.printStackTrace()
            }


        }

    }

}
