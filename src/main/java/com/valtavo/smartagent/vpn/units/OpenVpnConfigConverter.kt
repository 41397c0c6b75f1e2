package com.valtavo.smartagent.vpn.units

import android.content.Context

import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ProfileManager

import java.io.File
import java.io.IOException

import timber.log.Timber

class OpenVpnConfigConverter(val context: Context) {
    /**
     * Parses the .ovpn file into a profile named after the file, saves it when asked, and hands
     * it on. A file that does not parse is only logged.
     */
    fun radImport(file: File, saveProfile: Boolean, onImported: (VpnProfile) -> Unit) {
        val profile = try {
            val parser = ConfigParser()
            file.reader().use { parser.parseConfig(it) }
            parser.convertProfile()
        } catch (e: IOException) {
            Timber.e(e)
            return
        } catch (e: ConfigParser.ConfigParseError) {
            Timber.e(e)
            return
        }
        profile.mName = file.nameWithoutExtension
        if (saveProfile) {
            val profileManager = ProfileManager.getInstance(context)
            profileManager.addProfile(profile)
            profileManager.saveProfile(context, profile)
            profileManager.saveProfileList(context)
        }
        onImported(profile)
    }
}
