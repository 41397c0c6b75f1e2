/*
 * Checks the protocol list helpers and how a parsed ConfigServer becomes a ServerModel, whose
 * address, name, ping address and flag the pickers read. The JSON is parsed with Gson straight
 * into the model classes, so the field names in the test strings are the ones these classes map.
 * getServerModel picks the address by protocol type. getServers gathers every protocol's list into
 * one.
 */
package com.valtavo.smartagent

import com.google.gson.Gson
import com.valtavo.helpers.commons.filterByProtocol
import com.valtavo.helpers.commons.getProtocolIcon
import com.valtavo.helpers.commons.getProtocols
import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.view.server.ServerModel

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the server and protocol pickers rest on. */
class ServerModelTest : AppTest() {
    /**
     * Parses a single server entry on its own, outside any ConfigResponse.
     */
    private fun server(json: String) = Gson().fromJson(json, ConfigResponse.ConfigServer::class.java)

    @Test
    fun protocolsComeInOrderWithTheirIcons() {
        // With false, the list holds these three protocols in this order. With the default
        // argument, the list starts with OboPlus instead.
        assertEquals(listOf("Cisco", "OpenVpn", "IKev2"), getProtocols(App.instance, false).map { it.name })
        assertEquals(listOf(R.drawable.cisco, R.drawable.openvpn, R.drawable.ikv2), getProtocols(App.instance, false).map { it.img })
        assertEquals("OboPlus", getProtocols(App.instance).first().name)
        // getProtocolIcon with lowercase "openvpn" gives the generic VPN icon, not the openvpn
        // drawable the picker list uses.
        assertEquals(R.drawable.ic_virtual_private_network, getProtocolIcon("openvpn"))
    }

    @Test
    fun configServersBecomeServerModelsByType() {
        val s = server("""{"Server": "::1", "Profile": "http://127.0.0.1:1/profiles/de.ovpn", "Country": "Location : Germany", "CountryFa": "آلمان"}""")
        // OpenVpn takes its address from Profile, while Cisco and IKev2 take it from Server. An
        // unknown type such as L2TP gets the text "Address Error".
        assertEquals("http://127.0.0.1:1/profiles/de.ovpn", s.getServerModel("OpenVpn").address)
        assertEquals("::1", s.getServerModel("Cisco").address)
        assertEquals("::1", s.getServerModel("IKev2").address)
        assertEquals("Address Error", s.getServerModel("L2TP").address)
        assertEquals("IKev2", s.getServerModel("IKev2").serverConfig)
        assertEquals("آلمان", s.getServerModel("Cisco").persianName)
        // An empty CountryFa falls back to the Country text as it stands, prefix included.
        assertEquals("Location : France", server("""{"Server": "h", "Country": "Location : France", "CountryFa": ""}""").getServerModel("Cisco").persianName)

        // The top-level keys Ikev, Cisco and OpenVPN each hold a list, and the OpenVPN entry
        // carries only Profile.
        val config = Gson().fromJson("""{"Ikev": [{"Server": "a"}], "Cisco": [{"Server": "b"}], "OpenVPN": [{"Profile": "c"}]}""", ConfigResponse::class.java)
        // The servers come out in the reverse of the JSON key order here: OpenVPN, then Cisco,
        // then Ikev.
        assertEquals(listOf("c", "b", "a"), config.getServers().map { it.address })
        assertEquals(listOf("b"), config.getServers().filterByProtocol("Cisco").map { it.address })
        // filterByProtocol matches case exactly, so "cisco" finds nothing.
        assertEquals(emptyList<ServerModel>(), config.getServers().filterByProtocol("cisco"))
    }

    @Test
    fun pingAddressNameAndFlag() {
        // For an OpenVpn type, pingAddress takes the host out of the profile URL, dropping scheme,
        // port and path. For Cisco and IKev2 it uses the address as is.
        assertEquals("127.0.0.1", ServerModel("http://127.0.0.1:8080/profiles/de.ovpn", "OpenVpn", "", "").pingAddress)
        // The lowercase type is still treated as a URL and reduced to its host.
        assertEquals("localhost", ServerModel("http://localhost/x.ovpn", "openvpn", "", "").pingAddress)
        assertEquals("0:0:0:0:0:0:0:1", ServerModel("0:0:0:0:0:0:0:1", "IKev2", "", "").pingAddress)
        assertEquals("localhost", ServerModel("localhost", "Cisco", "", "").pingAddress)

        // name drops the "Location : " prefix only when it is capitalised exactly so; "location :
        // " is kept.
        assertEquals("Germany", ServerModel("a", "Cisco", "Location : Germany", "").name)
        assertEquals("location : Germany", ServerModel("a", "Cisco", "location : Germany", "").name)

        // The keys include misspellings and prefixed names, each mapped to its flag. An unknown
        // country such as Japan gets the generic VPN icon.
        val flags = mapOf("Location : USA" to R.drawable.flag_united_states, "Torkey" to R.drawable.flag_turkey,
            "holand" to R.drawable.flag_netherlands, "Farance" to R.drawable.flag_france,
            "United Arab Emirates" to R.drawable.flag_emarat, "Location : Ireland" to R.drawable.flag_ireland,
            "Japan" to R.drawable.ic_virtual_private_network)
        // Comparing whole maps shows every country whose icon differs, not just the first.
        assertEquals(flags, flags.mapValues { ServerModel("a", "Cisco", it.key, "").countryIcon })
    }
}
