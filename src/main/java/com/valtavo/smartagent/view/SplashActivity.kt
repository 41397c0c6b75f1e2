/*
 * Routes the user at startup, either straight to MainActivity or through a splash screen that
 * fetches remote config and then logs in again with stored credentials. The splash path animates
 * the logo and, after a delay, requests the config; the response is saved and then either shows an
 * update dialog or continues to goToNextActivity. goToNextActivity logs in with the first stored
 * user, or opens LoginActivity when no user is stored. checkLogin sorts the login result into
 * three outcomes: back to the login screen, an expired account whose stored data is cleared, or a
 * successful login that stores the user and opens MainActivity.
 */
package com.valtavo.smartagent.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavo.helpers.base.BaseActivity
import com.valtavo.helpers.commons.basicConfig
import com.valtavo.helpers.commons.delay
import com.valtavo.helpers.commons.doOnTry
import com.valtavo.helpers.commons.goTo
import com.valtavo.helpers.commons.openInBrowser
import com.valtavo.helpers.commons.showToast
import com.valtavo.helpers.commons.startMakeBiggerAnimation
import com.valtavo.helpers.commons.startTopAnimation
import com.valtavo.helpers.commons.visibleByBoolean
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.model.LoginResponse
import com.valtavo.smartagent.model.UserModel
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.login.LoginActivity
import com.valtavo.smartagent.view.main.MainActivity

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any state other than exactly "disconnect" skips the splash layout, the config request
        // and the login check entirely.
        if (PrefHelper(this).connectionState != "disconnect"){
            goTo(MainActivity::class.java)
        } else {
            setContentView(R.layout.activity_splash)
            tvVersion.text = "1.0.0"

            // The retry text restarts from the config request rather than the login, so a fresh
            // config is fetched before the stored login is tried again.
            tvNoInternet.setOnClickListener {
                progress.visibility = View.VISIBLE
                tvNoInternet.visibility = View.GONE
                getConfig()
            }

            animation()
            // The top animation starts at 0 ms, the grow animation at 1000 ms, and the config
            // request at 2000 ms.
            delay(2000) {
                getConfig()
            }
        }
    }

    private fun getConfig() {
        val disposable = Provider.provideApiRepo().getConfig().subscribeWith(
            object : ResponseHelper<ConfigResponse>(this, false, false) {
                override fun onResponseOk(response: ConfigResponse) {
                    response.saveConfigToPref(this@SplashActivity)

                    // Version codes of 1 or lower, such as 0 or 1, continue startup; a code of 2
                    // opens the update dialog and hides the progress, so the dialog becomes the
                    // only way forward.
                    if (response.getVersionCode() == 0 || response.getVersionCode() <= 1) {
                        goToNextActivity()
                    } else {
                        updateDialog(response)
                        progress.visibility = View.GONE
                    }
                }

                // A failed config request does not block startup; the flow goes on to the
                // stored-login path.
                override fun onFail(type: String) {
                    super.onFail(type)
                    goToNextActivity()
                }
            }
        )
        subcribe(disposable)
    }

    private fun login(username: String, password: String) {
        val disposable =
            Provider.provideApiRepo().login(this, username, password).subscribeWith(
                object : ResponseHelper<LoginResponse>(this, false, false) {
                    override fun onResponseOk(response: LoginResponse) {
                        // The submitted credentials are attached to the response before it is
                        // checked, and onLoginSuccessful later reads username and password from
                        // response.user.
                        response.setUsernameAndPassword(username, password)
                        checkLogin(response)
                    }

                    override fun onFail(type: String) {
                        super.onFail(type)
                        // A failed login shows the retry text and stops the progress, leaving the
                        // user on the splash screen.
                        tvNoInternet.visibility = View.VISIBLE
                        progress.visibility = View.GONE
                    }
                }
            )

        subcribe(disposable)
    }

    private fun goToNextActivity() {
        // Only the first stored user is tried, and an empty list goes straight to the login
        // screen.
        val list = Provider.provideUserDao().getUsers()
        if (list.isEmpty()) {
            goToLogin()
        } else {
            val user = list[0]
            login(user.username, user.password)
        }
    }

    private fun animation() {
        ivSplash.startTopAnimation()
        delay(1000) {
            ivSplash.startMakeBiggerAnimation(250)
        }
    }

    fun goToLogin() {
        goTo(LoginActivity::class.java)
        overridePendingTransition(
            R.anim.slide_center_to_left,
            R.anim.slide_right_to_center
        )
    }

    private fun checkLogin(loginResponse: LoginResponse) {
        // isOk is checked before isExpired, so a user that is not ok goes to the login screen
        // whatever its expiry.
        if (loginResponse.user.isOk().not()) {
            showToast(getString(R.string.login_fail))
            goToLogin()
        } else if (loginResponse.user.isExpired()) {
            onLoginExpired()
        } else {
            onLoginSuccessful(loginResponse.user)
        }
    }

    private fun onLoginExpired() {
        val expiredMsg = getString(R.string.expired_msg)
        showToast(expiredMsg)
        // Removing every stored user means the next start finds an empty list and opens the login
        // screen; the tile server is also reset to an empty string.
        Provider.provideUserDao().deleteAll()
        SettingsPrefHelper(this).setTileServer("")
        goToLogin()
    }

    private fun onLoginSuccessful(user: UserModel) {
        // Deleting before inserting leaves this user as the only row from this path, so list[0] on
        // the next start is this user.
        Provider.provideUserDao().deleteAll()
        Provider.provideUserDao().insert(user)
        PrefHelper(this).username = user.username
        PrefHelper(this).password = user.password
        goTo(MainActivity::class.java)
        overridePendingTransition(
            R.anim.slide_center_to_left,
            R.anim.slide_right_to_center
        )
    }

    private fun updateDialog(configResponse: ConfigResponse) {
        val dialog = Dialog(this)
        dialog.basicConfig(R.layout.dialog_update, false)
        val changes = configResponse.getChanges()
        dialog.findViewById<TextView>(R.id.tvAppVersionUpdate).text =
            configResponse.getVersion()
        dialog.findViewById<TextView>(R.id.tvChangesUpdate).text =
            configResponse.getChanges()
        // The changes text and its label are shown only when the changes string is not empty.
        dialog.findViewById<TextView>(R.id.tvChangesUpdate)
            .visibleByBoolean(changes.isNotEmpty())
        dialog.findViewById<TextView>(R.id.tvChangesLabel)
            .visibleByBoolean(changes.isNotEmpty())
        // With a forced update the later button is hidden, so the dialog can only be left through
        // the download button.
        dialog.findViewById<LinearLayout>(R.id.lnrDownloadLater).visibleByBoolean(
            configResponse.isForceUpdate().not()
        )

        dialog.findViewById<LinearLayout>(R.id.lnrDownloadUpdate)
            .setOnClickListener {
                this@SplashActivity.openInBrowser(
                    configResponse.getLink()
                )
            }

        dialog.findViewById<LinearLayout>(R.id.lnrDownloadLater)
            .setOnClickListener {
                dialog.dismiss()
                // Choosing later closes the dialog and continues with the normal stored-login
                // flow.
                goToNextActivity()
            }

        doOnTry({ dialog.show() })
    }
}
