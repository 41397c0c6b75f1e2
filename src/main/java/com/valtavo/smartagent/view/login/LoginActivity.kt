/*
 * Runs the login screen. On creation it animates the views, wires the click handlers, sets text
 * alignment by the stored language and prefills both fields from PrefHelper. A login request goes
 * to the API repository as an Rx subscription. Its response is sent one of three ways: failure
 * gives a toast, an expired user gets a dialog, and anyone else is saved to the user DAO and
 * PrefHelper before MainActivity opens. The passwordHide flag is the only state kept across calls.
 * It is shared between the toggle listener and the field's transformation.
 */
package com.valtavo.smartagent.view.login

import android.app.Dialog
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import com.valtavo.helpers.base.BaseActivity
import com.valtavo.helpers.commons.animationDurationShort
import com.valtavo.helpers.commons.basicConfig
import com.valtavo.helpers.commons.doOnTry
import com.valtavo.helpers.commons.goTo
import com.valtavo.helpers.commons.openInBrowser
import com.valtavo.helpers.commons.setImageWithAnimation
import com.valtavo.helpers.commons.showLoading
import com.valtavo.helpers.commons.showToast
import com.valtavo.helpers.commons.startBottomAnimation
import com.valtavo.helpers.commons.startLeftAnimation
import com.valtavo.helpers.commons.startRightAnimation
import com.valtavo.helpers.commons.startTopAnimation
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.helper.commons.changeLanguage
import com.valtavo.smartagent.model.LoginResponse
import com.valtavo.smartagent.model.UserModel
import com.valtavo.smartagent.repository.ApiStatic
import com.valtavo.smartagent.repository.Provider.provideApiRepo
import com.valtavo.smartagent.repository.Provider.provideUserDao
import com.valtavo.smartagent.view.main.MainActivity
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.dialog_message.*

class LoginActivity : BaseActivity() {


    // Starts true because the password field begins masked. Each toggle click reads it and then
    // inverts it. The first click reveals the text and sets it to false, and the second click
    // masks the text again.
    private var passwordHide = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        animation()
        click()
        passwordToggle()
        fixBugPassword()
        // Only fills the fields from saved credentials and sends no request, so the user still has
        // to tap login.
        checkUserLoggedInBefore()

    }

    private fun checkUserLoggedInBefore() {
        val pref = PrefHelper(this)
        etUsernameLogin.setText(pref.username)
        etPasswordLogin.setText(pref.password)

    }


    // Left-aligned fields for English, right-aligned otherwise
    private fun fixBugPassword() {
        // Only the exact code "us" gets start alignment. "fa" and any other stored value fall
        // through to right alignment.
        if (SettingsPrefHelper(this).getLanguage() == "us") {
            etPasswordLogin.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            etUsernameLogin.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        } else {
            etPasswordLogin.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            etUsernameLogin.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        }
    }

    private fun passwordToggle() {
        ivPasswordToggle.setOnClickListener {
            if (passwordHide) {
                ivPasswordToggle.setImageWithAnimation(R.drawable.password_visibility)
                etPasswordLogin.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                ivPasswordToggle.setImageWithAnimation(R.drawable.password_visibility_off)
                etPasswordLogin.transformationMethod = PasswordTransformationMethod()
            }
            // The flag flips after the icon and transformation change, so the branch above always
            // acts on the state before the click.
            passwordHide = passwordHide.not()
        }
    }

    private fun login() {
        val username = etUsernameLogin.text.toString()
        val password = etPasswordLogin.text.toString()
        // The username is checked first, so when both fields are empty only the username toast
        // appears. The text is not trimmed, so whitespace counts as input.
        when {
            username.isEmpty() -> {
                showToast(getString(R.string.empty_username_error))
                return
            }
            password.isEmpty() -> {
                showToast(getString(R.string.empty_password_error))
                return
            }
            else -> {
                showLoading()
                val disposable = provideApiRepo().login(
                    this,
                    username,
                    password
                )
                    .subscribeWith(object : ResponseHelper<LoginResponse>(this) {
                        override fun onResponseOk(response: LoginResponse) {
                            // Uses the strings captured before the request, not the fields'
                            // current text.
                            response.setUsernameAndPassword(username, password)
                            when {
                                // isOk is tested before isExpired, so a user who fails both checks
                                // sees only the login failure toast.
                                response.user.isOk().not() -> showToast(getString(R.string.login_fail))
                                response.user.isExpired() -> showExpireDialog()
                                else -> checkLogin(response)
                            }
                        }
                    })
                // Hands the Rx disposable to subcribe, inherited from BaseActivity, instead of
                // discarding it.
                subcribe(disposable)

            }
        }

    }

    // Repeats login with the credentials saved in PrefHelper instead of the fields, and it skips
    // the empty checks. On expiry it shows the dialog and also an expired toast.
    private fun testLogin() {
        val pref = PrefHelper(this)
        showLoading()
        val disposable = provideApiRepo().login(
            this,
            pref.username,
            pref.password
        )
            .subscribeWith(object : ResponseHelper<LoginResponse>(this) {
                override fun onResponseOk(response: LoginResponse) {
                    response.setUsernameAndPassword(pref.username, pref.password)
                    when {
                        response.user.isOk().not() -> showToast(getString(R.string.login_fail))
                        response.user.isExpired() -> {
                            showExpireDialog()
                            showToast(getString(R.string.expired_msg))
                        }
                        else -> checkLogin(response)
                    }
                }
            })
        subcribe(disposable)

    }

    private fun checkLogin(response: LoginResponse) {
        // Both callers reach this only when isExpired was false, so in those flows it goes on to
        // onLoginSuccessful.
        if (response.user.isExpired())
            showToast(getString(R.string.expired_msg))
        else
            onLoginSuccessful(response.user)


    }


    private fun onLoginSuccessful(user: UserModel) {
        // deleteAll runs before insert, so rows from an earlier login are dropped before this user
        // is stored.
        provideUserDao().deleteAll()
        provideUserDao().insert(user)
        // Saving these lets checkUserLoggedInBefore prefill the fields on the next visit.
        PrefHelper(this).username = user.username
        PrefHelper(this).password = user.password
        goTo(MainActivity::class.java)
    }

    private fun click() {
        crdLogin.setOnClickListener {
            login()
        }

        lnrPersian.setOnClickListener {
            // The codes passed here are the same strings that fixBugPassword compares against.
            changeLanguage("fa", false)
        }

        lnrEnglish.setOnClickListener {
            changeLanguage("us", false)
        }

    }


    private fun animation() {
        // Paired views slide from opposite sides, and all of them use the same short duration.
        lnrUsername.startLeftAnimation(animationDurationShort)
        lnrPassword.startRightAnimation(animationDurationShort)
        lnrPersian.startLeftAnimation(animationDurationShort)
        lnrEnglish.startRightAnimation(animationDurationShort)
        lnrLoginInfo.startBottomAnimation(animationDurationShort)
        ivLoginLogo.startTopAnimation(animationDurationShort)
    }


    // Each link falls back to fetching the config when no URL is stored yet
    private fun onBuyNewAccount() {
        val configPref = ConfigPrefHelper(this)
        if (configPref.rechargeUrl.isNullOrEmpty())
            // The URL is opened from the callback, so nothing opens until the config fetch
            // delivers.
            ApiStatic(this).updateConfig { openInBrowser(it.getRechargeUrl()) }
        else
            openInBrowser(configPref.rechargeUrl.toString())
    }

    private fun onSupportClicked() {
        val configPref = ConfigPrefHelper(this)
        if (configPref.contactUsURL.isNullOrEmpty())
            ApiStatic(this).updateConfig { openInBrowser(it.getSupportUrl()) }
        else
            openInBrowser(configPref.contactUsURL.toString())
    }

    private fun onTestAccountClicked() {
        val configPref = ConfigPrefHelper(this)
        if (configPref.testAccount.isNullOrEmpty())
            ApiStatic(this).updateConfig { openInBrowser(it.getTestAccount()) }
        else
            openInBrowser(configPref.testAccount.toString())
    }

    // Reached from the expired dialog's OK button and follows the same stored-or-fetch pattern as
    // the links above.
    private fun openHomePage() {
        val configPref = ConfigPrefHelper(this)
        if (configPref.homePage.isNullOrEmpty())
            ApiStatic(this).updateConfig { openInBrowser(it.getHomeUrl()) }
        else
            openInBrowser(configPref.homePage.toString())
    }

    private fun showExpireDialog() {
        val dialog = Dialog(this)
        dialog.basicConfig(R.layout.dialog_message, false)
        // OK opens the home page before dismissing. Cancel only dismisses.
        dialog.btnOkDialog.setOnClickListener {
            openHomePage()
            dialog.dismiss()
        }
        dialog.btnCancelDialog.setOnClickListener { dialog.dismiss() }
        doOnTry { dialog.show() }

    }


}
