/*
 * Checks several small pieces against a running main screen. These are TaskService keeping the
 * isAppOn flag, and LogActivity showing a throwable's message. They also include the test
 * fragment's animation and back button, and OpenVpnHelper starting, copying and importing the
 * bundled profile. Robolectric only records the services and activities the app asks for. Each
 * test therefore takes the recorded intent and builds the component from it.
 */
package com.valtavo.smartagent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.valtavo.helpers.commons.changeTo
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.TaskService
import com.valtavo.smartagent.view.main.MainActivity
import com.valtavo.smartagent.view.main.MainFragment
import com.valtavo.smartagent.view.test.LogActivity
import com.valtavo.smartagent.view.test.TestFragment
import com.valtavo.smartagent.vpn.OpenVpnHelper

import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.activities.ConfigConverter
import de.blinkt.openvpn.core.ProfileManager

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** TaskService, the crash log screen, the test screen and OpenVpnHelper's asset and import calls. */
class SmallPartsTest : AppTest() {
    private val app get() = App.instance

    private fun step() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Starts MainActivity with the API server in place and lets posted work run for 20 ms.
     */
    private fun startMain(): MainActivity {
        TestHost.useApiServer()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { step() }
    }

    @Test
    fun taskServiceKeepsTheAppOnFlagWhileItRuns() {
        startMain()
        // The main screen starts TaskService, and its recorded intent is reused to build the
        // service.
        val intent = shadowOf(app).nextStartedService!!
        assertEquals(TaskService::class.java.name, intent.component!!.className)
        val pref = PrefHelper(app)
        // Cleared first, so the true read after create() can only come from the service.
        pref.isAppOn = false
        val service = Robolectric.buildService(TaskService::class.java, intent).create()
        assertTrue(pref.isAppOn)
        service.destroy()
        assertFalse(pref.isAppOn)

        val again = Robolectric.buildService(TaskService::class.java, intent).create()
        // onTaskRemoved makes the service stop itself. Robolectric records the stop but does not
        // destroy the service, so destroy() plays Android's part.
        again.get().onTaskRemoved(intent)
        assertTrue(shadowOf(again.get()).isStoppedBySelf)
        again.destroy() // what Android does with a service that stopped itself
        assertFalse(pref.isAppOn)
    }

    @Test
    fun logActivityShowsTheThrowablesMessage() {
        // The throwable travels as a Serializable extra under "e", and the screen shows its
        // message.
        val intent = Intent(app, LogActivity::class.java).putExtra("e", IllegalStateException("boom"))
        val log = Robolectric.buildActivity(LogActivity::class.java, intent).setup().get()
        assertEquals("boom", log.findViewById<TextView>(R.id.tvLog)!!.text.toString())
    }

    @Test
    fun testScreenPlaysItsAnimationAndGoesBack() {
        val main = startMain()
        // As MainFragment.openTestFragment does it.
        main.supportFragmentManager.changeTo(R.id.mainContainer, TestFragment(), true, Gravity.BOTTOM)
        step()
        val animation = main.findViewById<LottieAnimationView>(R.id.animationTest)!!
        val json = """{"v":"5.5.0","fr":30,"ip":0,"op":60,"w":10,"h":10,"layers":[]}"""
        // A minimal 60-frame composition is set by hand so the view has something to play. The
        // animation stays idle until the title is clicked.
        animation.setComposition(LottieCompositionFactory.fromJsonStringSync(json, null).value!!)
        assertFalse(animation.isAnimating)
        main.findViewById<View>(R.id.tvTitle)!!.performClick()
        assertTrue(animation.isAnimating)
        // The back button returns the container to MainFragment.
        main.findViewById<View>(R.id.ivBack)!!.performClick()
        step()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is MainFragment)
    }

    @Test
    fun openVpnAssetProfileStartsAndImports() {
        val main = startMain()
        // Cleared so that the next started service read below is the one LaunchVPN starts, not
        // TaskService from startup.
        shadowOf(app).clearStartedServices()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.mainContainer) as MainFragment
        val helper = OpenVpnHelper(main, fragment)

        helper.connectToAssetsVpn()
        val launch = shadowOf(main).nextStartedActivity!!
        assertEquals(LaunchVPN::class.java.name, launch.component!!.className)
        // The profile is looked up by the UUID that the launch intent carries under EXTRA_KEY.
        val profile = ProfileManager.get(main, launch.getStringExtra(LaunchVPN.EXTRA_KEY))!!
        assertEquals(listOf("localhost", "1194", true, true), listOf(profile.mServerName, profile.mServerPort, profile.mUseUdp, profile.mAuthUserPass))
        assertEquals("-----BEGIN CERTIFICATE-----", profile.mCaCert.lines()[0])
        // Running LaunchVPN from the recorded intent starts the VPN service with the profile's
        // UUID.
        Robolectric.buildActivity(LaunchVPN::class.java, launch).setup()
        assertEquals(profile.uuidString, shadowOf(app).nextStartedService!!.getStringExtra(VpnProfile.EXTRA_PROFILEUUID))

        val file = helper.getOpenVpnFileFromAsset()
        // The helper writes a file whose text equals the O7.ovpn asset.
        assertEquals(main.assets.open("O7.ovpn").reader().readText(), file.readText())

        // Set so that the fragment's handling of the import result reaches this helper.
        fragment.radVpn = helper
        // The request goes through the fragment with IMPORT_OPEN_VPN_CODE, so the result comes
        // back to the fragment.
        fragment.startActivityForResult(helper.getImportIntent(file), MainFragment.IMPORT_OPEN_VPN_CODE)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // ConfigConverter runs from the recorded request, imports the file, and finishes with
        // RESULT_OK and the new profile's UUID.
        val converter = shadowOf(Robolectric.buildActivity(ConfigConverter::class.java, request).setup().get())
        assertEquals(Activity.RESULT_OK, converter.resultCode)
        val uuid = converter.resultIntent.getStringExtra(VpnProfile.EXTRA_PROFILEUUID)
        assertEquals("localhost", ProfileManager.get(main, uuid)!!.mServerName)
        // MainFragment readies the imported profile: the helper starts the engine with it.
        shadowOf(main).receiveResult(request, converter.resultCode, converter.resultIntent)
        // The last started service carries the imported UUID, so the helper started the engine
        // with the new profile rather than the asset one.
        assertEquals(uuid, shadowOf(app).allStartedServices.last().getStringExtra(VpnProfile.EXTRA_PROFILEUUID))
    }
}
