/*
 * Drives login from start to finish against the API server that TestHost sets up. The splash
 * screen prefills the stored credentials and hands over to login. Each attempt is judged by the
 * toast or dialog it leaves behind, and the stored user and preferences are checked after success.
 * Two more cases cover the password eye toggle and the language buttons, which replace the
 * activity instance.
 */
package com.valtavo.smartagent

import android.content.Intent
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.model.UserModel
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.SplashActivity
import com.valtavo.smartagent.view.login.LoginActivity
import com.valtavo.smartagent.view.main.MainActivity

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    private val app get() = App.instance

    @Test
    fun loginAnswersEachCaseAndStoresTheValidUser() {
        val base = TestHost.useApiServer()
        PrefHelper(app).username = "demo"
        PrefHelper(app).password = "nope"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get() // stores the config
        // Runs two seconds of main-looper time, then polls until the splash screen has started its
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        TestHost.idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val login = TestHost.next(splash)
        // An extra user row exists before login: the expired attempt leaves it in place, and the
        // successful login leaves only demo.
        Provider.provideUserDao().insert(UserModel().apply { username = "someone" })
        val user = login.findViewById<EditText>(R.id.etUsernameLogin)!!
        val pass = login.findViewById<EditText>(R.id.etPasswordLogin)!!
        val button = login.findViewById<View>(R.id.crdLogin)!!
        assertEquals("demo", user.text.toString())
        assertEquals("nope", pass.text.toString())

        // Returns the latest toast after one login attempt. An empty field is rejected at once
        // with a toast and no request. Otherwise a loading dialog appears, and waiting until it
        // hides means the server's answer has been handled. ShadowToast.reset stops an earlier
        // toast from being read as this attempt's.
        fun answer(u: String, p: String): String? {
            ShadowToast.reset()
            user.setText(u)
            pass.setText(p)
            button.performClick()
            if (u.isEmpty() || p.isEmpty()) return ShadowToast.getTextOfLatestToast()
            val loading = ShadowDialog.getLatestDialog() // hidden when the answer arrives
            TestHost.idleUntil { !loading.isShowing }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals(login.getString(R.string.empty_username_error), answer("", "x"))
        assertEquals(login.getString(R.string.empty_password_error), answer("demo", ""))
        assertEquals(login.getString(R.string.login_fail), answer("demo", "wrong"))

        // Expired: the dialog's OK opens the home page named by the config.
        answer("old", "old123")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnOkDialog).performClick()
        TestHost.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val home = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, home.action)
        // The page opened is the config's home page, which here equals the base URL returned by
        // useApiServer.
        assertEquals(base, home.dataString)
        // An expired login stores nothing and leaves the existing rows alone.
        assertEquals(listOf("someone"), Provider.provideUserDao().getUsers().map { it.username })

        answer("demo", "demo123")
        // The expired case's VIEW intent was already taken from the queue, so the next started
        // intent is the one for MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        val users = Provider.provideUserDao().getUsers()
        // Success replaces all users with the single logged-in one and saves its password both in
        // the database and in PrefHelper.
        assertEquals(listOf("demo"), users.map { it.username })
        assertEquals("demo123", users[0].password)
        assertEquals("demo" to "demo123", PrefHelper(app).username to PrefHelper(app).password)
    }

    @Test
    fun eyeShowsAndHidesThePassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val pass = login.findViewById<EditText>(R.id.etPasswordLogin)!!
        val eye = login.findViewById<View>(R.id.ivPasswordToggle)!!
        // Each click toggles the field: the first shows the text in plain form, the second masks
        // it again.
        eye.performClick()
        assertTrue(pass.transformationMethod is HideReturnsTransformationMethod)
        eye.performClick()
        assertTrue(pass.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun languageButtonsShowTheScreenAgainInTheOtherLanguage() {
        ShadowChoreographer.setPaused(false) // the new screen attaches to its window in a frame
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Looks the button up through controller.get() on every call, because a language switch
        // replaces the activity instance.
        fun shown(): Pair<CharSequence, Int> {
            val button = controller.get().findViewById<ViewGroup>(R.id.crdLogin)!!
            return (button.getChildAt(0) as TextView).text to button.layoutDirection
        }
        assertEquals("ورود" to View.LAYOUT_DIRECTION_RTL, shown()) // Persian by default

        val persian = controller.get()
        persian.findViewById<View>(R.id.lnrEnglish)!!.performClick()
        // Waits on identity: the click should recreate the activity, so the controller hands out a
        // different instance.
        TestHost.idleUntil { controller.get() !== persian }
        assertEquals("us", SettingsPrefHelper(app).getLanguage())
        assertEquals("Log in" to View.LAYOUT_DIRECTION_LTR, shown())

        val english = controller.get()
        english.findViewById<View>(R.id.lnrPersian)!!.performClick()
        TestHost.idleUntil { controller.get() !== english }
        assertEquals("ورود" to View.LAYOUT_DIRECTION_RTL, shown())
    }
}
