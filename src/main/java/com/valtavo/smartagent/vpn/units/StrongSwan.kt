/*
 * Assembles a new strongSwan VpnProfile from a display name, a gateway address and EAP
 * credentials, and hands it back to the caller without saving or starting it.
 */
package com.valtavo.smartagent.vpn.units

import android.content.Context

import org.strongswan.android.data.VpnProfile
import org.strongswan.android.data.VpnType

import java.util.UUID

object StrongSwan {
    /**
     * An IKEv2 profile that signs in with EAP username and password.
     */
    fun createProfile(context: Context, username: String, password: String, address: String, name: String): VpnProfile {
        val profile = VpnProfile()
        profile.setName(name)
        profile.setGateway(address)
        profile.setUsername(username)
        profile.setPassword(password)
        profile.setVpnType(VpnType.IKEV2_EAP)
        // A random UUID is set on every call, so two profiles built from identical arguments still
        // get distinct identifiers.
        profile.setUUID(UUID.randomUUID())
        return profile
    }
}
