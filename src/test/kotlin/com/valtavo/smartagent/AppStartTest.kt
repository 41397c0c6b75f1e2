/*
 * Checks that App and Provider share one database's DAOs, then that SplashActivity gets through a
 * full Robolectric setup with its splash image inflated.
 */
package com.valtavo.smartagent

import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.SplashActivity

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTest() {
    @Test
    fun appStartsAndTheLauncherShowsItsLayout() {
        val app = App.instance
        // The assertion is on identity, not equality: Provider must hand out the very DAO object
        // that the app's database returns.
        assertSame(app.database.userDao(), Provider.provideUserDao())
        assertNotNull(Provider.provideServerDao().getServers())
        assertNotNull(Provider.provideApiRepo())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNotNull(splash.findViewById(R.id.ivSplash))
    }
}
