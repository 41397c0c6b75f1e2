/*
 * Exercises the user and server DAOs from Provider by writing rows and reading them back through
 * each query. The user case checks a round trip of every column and that inserting an existing
 * username replaces its row. The server case checks that selecting moves the single selected flag,
 * that a download path is attached by address, and that re-inserting an address replaces its row.
 */
package com.valtavo.smartagent

import com.valtavo.smartagent.model.UserModel
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.server.ServerModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DaoTest : AppTest() {
    /**
     * Lists the columns in a fixed order, so two models compare field by field with a single
     * assertEquals, whether or not UserModel defines equals.
     */
    private fun UserModel.columns() = listOf(username, password, msg, multiLogin, firstLogin, days, hours, minutes,
        seconds, online_status, expDateMilady, expDateJalali, relExpDate, expired, firstuse)

    @Test
    fun userDaoKeepsEveryColumnAndOneRowPerUsername() {
        val dao = Provider.provideUserDao()
        val full = UserModel().apply {
            username = "o'neil"; password = "p1"; msg = "foundok"; multiLogin = "2"; firstLogin = "2025-01-10"
            days = "3"; hours = "4"; minutes = "5"; seconds = "6"; online_status = 1; expDateMilady = "2099-12-31"
            expDateJalali = "1478-10-10"; relExpDate = "99"; expired = "false"; firstuse = "true"
        }
        dao.insert(full)
        dao.insert(UserModel().apply { username = "other"; password = "p2" })
        // The key contains a single quote, and both getUser and login must still match it exactly.
        assertEquals(full.columns(), dao.getUser("o'neil").columns())
        assertEquals(full.columns(), dao.login("o'neil", "p1").single().columns())
        // A column that was never set reads back as null rather than as a default such as 0.
        assertNull(dao.getUser("other").online_status)
        assertTrue(dao.login("o'neil", "p2").isEmpty())
        assertNull(dao.getUser("nobody"))

        // The username already exists, so its row is replaced: there are still two users
        // afterwards, and o'neil's password is now "new".
        dao.insert(UserModel().apply { username = "o'neil"; password = "new" })
        assertEquals(listOf("new", "p2"), dao.getUsers().sortedBy { it.username }.map { it.password })
        dao.deleteUser("other")
        assertEquals(listOf("o'neil"), dao.getUsers().map { it.username })
        dao.deleteAll()
        assertTrue(dao.getUsers().isEmpty())
    }

    @Test
    fun serversDaoSelectsOneServerAndStoresItsProfilePath() {
        val dao = Provider.provideServerDao()
        assertNull(dao.getSelectedServer())
        dao.insert(listOf(ServerModel("http://127.0.0.1:9/de.ovpn", "OpenVpn", "Location : Germany", "آلمان"),
            ServerModel("localhost", "Cisco", "Location : USA", "آمریکا", true), ServerModel("::1", "IKev2", "c", "f")))
        assertEquals(listOf("OpenVpn", "Cisco", "IKev2"), dao.getServers().map { it.serverConfig })
        // Only the model built with true as its fifth argument comes back from getSelectedServer.
        assertEquals("localhost", dao.getSelectedServer().address)

        dao.removeSelectedServers()
        assertNull(dao.getSelectedServer())
        dao.selectServer("::1")
        assertEquals("::1", dao.getSelectedServer().address)
        assertEquals(listOf(false, false, true), dao.getServers().map { it.isSelected })

        dao.setDownloadPath("http://127.0.0.1:9/de.ovpn", "/files/de.ovpn")
        val openVpn = dao.getSelectedTileServer("http://127.0.0.1:9/de.ovpn")
        assertEquals(listOf("OpenVpn", "Location : Germany", "آلمان", "/files/de.ovpn"),
            listOf(openVpn.serverConfig, openVpn.country, openVpn.countryFa, openVpn.vpnFilePath))
        assertNull(dao.getSelectedTileServer("localhost").vpnFilePath)

        // Same address as the Cisco row: the count stays at 3 and the new country replaces the old
        // one.
        dao.insert(ServerModel("localhost", "Cisco", "Location : France", "فرانسه"))
        assertEquals(3, dao.getServers().size)
        assertEquals("Location : France", dao.getSelectedTileServer("localhost").country)
    }
}
