/*
 * Parses JSON config bodies with Gson into ConfigResponse and checks the two things derived from
 * them. One is a flat server list built from the per-protocol arrays. The other is the General
 * block copied into ConfigPrefHelper, including how missing fields reset values stored earlier.
 */
package com.valtavo.smartagent

import com.google.gson.Gson
import com.valtavo.smartagent.helper.ConfigPrefHelper
import com.valtavo.smartagent.model.ConfigResponse

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigResponseTest : AppTest() {
    private fun config(json: String) = Gson().fromJson(json, ConfigResponse::class.java)

    @Test
    fun serversComeInProtocolOrderAddressedByProfileOrHost() {
        val servers = config(
            """{"Ikev": [{"Server": "::1", "Country": "Location : Canada", "CountryFa": ""}],
                "Cisco": [{"Server": "localhost", "Profile": "", "Country": "Location : USA", "CountryFa": "آمریکا"}],
                "OpenVPN": [{"Server": "localhost", "Profile": "http://127.0.0.1:9/profiles/de.ovpn", "Country": "Location : Germany"}]}"""
        ).getServers()
        // The OpenVPN entry is addressed by its Profile URL, while Cisco, whose Profile is empty,
        // keeps its Server host. The list order is OpenVPN, Cisco, Ikev, the reverse of the key
        // order in the JSON.
        assertEquals(listOf("http://127.0.0.1:9/profiles/de.ovpn", "localhost", "::1"), servers.map { it.address })
        assertEquals(listOf("OpenVpn", "Cisco", "IKev2"), servers.map { it.serverType })
        // countryFa falls back to the Country text when CountryFa is empty or absent: Canada's ""
        // and Germany's missing key both give their "Location : ..." value.
        assertEquals(listOf("Location : Germany", "آمریکا", "Location : Canada"), servers.map { it.countryFa })
        // name is the Country value with its "Location : " prefix stripped, e.g. "Location : USA"
        // becomes "USA".
        assertEquals(listOf("Germany", "USA", "Canada"), servers.map { it.name })
        assertTrue(config("{}").getServers().isEmpty())
    }

    @Test
    fun saveToPreferencesStoresEveryGeneralField() {
        val pref = ConfigPrefHelper(App.instance)
        pref.testAccount = "http://127.0.0.1:9/old"
        config(
            """{"General": {"LoginUrl": "http://127.0.0.1:9/login", "HomePage": "http://127.0.0.1:9/",
                "RechargeUrl": "http://127.0.0.1:9/recharge", "UpdateLink": "http://127.0.0.1:9/app", "Email": "a@b.c",
                "ForceUpdate": true, "AdminNoteStatus": true, "AdminNote": "note", "ShareText": "share"}}"""
        ).saveConfigToPref(App.instance)
        assertEquals("http://127.0.0.1:9/login", pref.loginUrl)
        assertEquals("http://127.0.0.1:9/", pref.homePage)
        assertEquals("http://127.0.0.1:9/recharge", pref.rechargeUrl)
        assertEquals("http://127.0.0.1:9/app", pref.updateLink)
        assertEquals(listOf("a@b.c", "note", "share"), listOf(pref.email, pref.adminNote, pref.shareText))
        assertTrue(pref.forceUpdate && pref.adminNoteStatus)
        assertEquals("", pref.testAccount) // absent in the config: the old value goes

        config("{}").saveConfigToPref(App.instance)
        // A config with no General block sets the flags to false and the strings to empty, rather
        // than leaving the earlier values in place.
        assertFalse(pref.forceUpdate || pref.adminNoteStatus)
        assertEquals("", pref.loginUrl)
    }
}
