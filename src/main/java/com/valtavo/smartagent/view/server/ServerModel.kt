/*
 * Holds one server entry: its address, its type string and its country names in English and
 * Persian. It derives from these the values ServerInterface asks for. The type checks compare
 * serverConfig without regard to case. Display name, flag icon and ping target are all computed on
 * each read from the stored fields.
 */
package com.valtavo.smartagent.view.server

import android.net.Uri
import android.widget.ImageView

import com.valtavo.smartagent.R
import com.valtavo.smartagent.model.interfaces.ServerInterface

class ServerModel(
        override var address: String,
        override var serverConfig: String,
        override var country: String,
        override var countryFa: String,

    override var isSelected: Boolean = false,

    override var vpnFilePath: String? = null

) : ServerInterface {


    /**
     * serverType is just serverConfig, so a type "openvpn" makes isOpenVpn true through the
     * case-insensitive equals.
     */
    override val serverType: String
        get() = serverConfig

    override val serverAddress: String
        get() = address

    override val isCisco: Boolean
        get() = serverType.equals("Cisco",true)

    override val isOpenVpn: Boolean
        get() = serverType.equals("OpenVpn",true)

    override val isIkev2: Boolean
        get() = serverType.equals("IKev2",true)


    /**
     * Reports every server as available.
     */
    override val isAvailable: Boolean
        get() = true

    override val openVpnUrl: String
        get() = address

    override val countryIcon: Int
        get() {
            // The first branch that matches wins, tested on the lowercased country. For example,
            // "Location : Germany" becomes "location : germany", which contains "germany" and
            // gives flag_germany. Spellings such as "torkey", "holand" and "farance" are matched
            // as they stand. Any name with no match gets the generic VPN icon.
            return when {
                country.lowercase().contains("usa") -> R.drawable.flag_united_states
                country.lowercase().contains("united kingdom") -> R.drawable.flag_united_kingdom
                country.lowercase().contains("torkey") || country.lowercase().contains("turkey") -> R.drawable.flag_turkey
                country.lowercase().contains("germany") -> R.drawable.flag_germany
                country.lowercase().contains("netherlands") || country.lowercase().contains("holand") -> R.drawable.flag_netherlands
                country.lowercase().contains("france") -> R.drawable.flag_france
                country.lowercase().contains("farance") -> R.drawable.flag_france
                country.lowercase().contains("canada") -> R.drawable.flag_canada
                country.lowercase().contains("emirate") || country.lowercase().contains("united arab emirates") -> R.drawable.flag_emarat
                country.lowercase().contains("italy") -> R.drawable.flag_italy
                country.lowercase().contains("ireland") -> R.drawable.flag_ireland
                else -> R.drawable.ic_virtual_private_network
            }
        }

    fun loadCountryIconInImageView(iv: ImageView) {
        iv.setImageResource(countryIcon)
    }


    override val name: String
        get() = country.replace("Location : ", "")

    override val persianName: String
        get() = countryFa


    override val pingAddress: String
        get() {
            // Only OpenVpn is treated differently: its address is parsed as a URI and only the
            // host part is kept. Cisco, IKev2 and unknown types return the address unchanged. If
            // the URI has no host, toString turns null into the text "null".
            return if (isCisco) {
                address
            } else {

                if (isOpenVpn) {

                    Uri.parse(address).host.toString()
                } else {
                    if (isIkev2) {
                        address
                    } else
                        address

                }
            }

        }

    override fun toString(): String {

        // Joins the display name and the raw address.
        return "$name , $address"
    }


}
