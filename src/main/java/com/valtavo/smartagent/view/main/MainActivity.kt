/*
 * Hosts the main screen: creation starts TaskService and puts MainFragment into mainContainer, and
 * back presses there send the task to the background instead of finishing.
 */
package com.valtavo.smartagent.view.main

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.valtavo.helpers.base.BaseActivity
import com.valtavo.helpers.commons.changeTo
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.TaskService

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs on every onCreate, including recreation.
        startService(Intent(this, TaskService::class.java))
        supportFragmentManager.changeTo(R.id.mainContainer, MainFragment(), false, Gravity.CENTER, false)
    }

    override fun onBackPressed() {
        when(supportFragmentManager.findFragmentById(R.id.mainContainer)){
            is MainFragment->{
                moveTaskToBack(true)
            }
            else ->{
                // Any other fragment in the container gets the default back handling.
                super.onBackPressed()
            }
        }
    }
}
