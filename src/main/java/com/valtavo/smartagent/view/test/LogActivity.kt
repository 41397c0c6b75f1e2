/*
 * Shows, in one text view, the message of a Throwable passed to this activity in the intent extra
 * "e".
 */
package com.valtavo.smartagent.view.test

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valtavo.smartagent.R

class LogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_log)
        // The cast throws if the extra is missing or is not a Throwable, and a null message shows
        // as "null".
        val th = intent.getSerializableExtra("e") as Throwable
        val textView = findViewById<TextView>(R.id.tvLog)
        textView.text = th.message.toString()

    }
}
