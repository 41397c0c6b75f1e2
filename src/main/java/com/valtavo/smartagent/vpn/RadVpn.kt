/*
 * Defines the shared contract for the protocol-specific VPN helpers, each of which prepares a
 * RadVpnModel, connects, disconnects and destroys its service. Before starting a connection,
 * callers run check(), which needs an active network and the user's VPN consent. The consent and
 * storage checks start the system request themselves and return false. The caller must therefore
 * try again once the activity or fragment result arrives.
 */
package com.valtavo.smartagent.vpn

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.valtavo.helpers.commons.rcheckPermission
import com.valtavo.smartagent.view.main.MainFragment
import de.blinkt.openvpn.VpnProfile
import timber.log.Timber

/**
 * [RadVpn] contains functionalities that should be implemented when using Vpn
 * Base class of the vpn implementations working with [RadVpnModel]:
 * [OpenVpnHelper], [IKEv2Helper], [CiscoHelper]
 */
abstract class RadVpn(val context: Context) {

    /**
     * Prepare [RadVpnModel] to be ready
     */
    abstract fun prepare(vpn : RadVpnModel)

    /**
     * establish connection
     */
    abstract fun connect(vpn: RadVpnModel)

    /**
     * disconnect
     */
    abstract fun disconnect()

    /**
     * destroy prepared service
     */
    abstract fun destroy()

    /**
     * connect only if ready
     */
    abstract fun ready(vpn: RadVpnModel)

    /**
     * verify to be sure to start connection
     */
    fun check(): Boolean {
        // Connectivity is checked first, so the VPN consent dialog that isVpnPrepared may launch
        // is not shown while the device is offline.
        if (!isInternetAvailable(context)) {
            Timber.e("No Internet")
            return false
        }

        if (!isVpnPrepared(context)) {
            Timber.e("Need to get Vpn Permission")
            return false
        }

        return true
    }

    companion object {

        /**
         * Both entry points share one handler, passing null for whichever of the builder or the
         * OpenVPN profile does not apply.
         */
        fun handleAllowAppOpenvpn(context: Context, profile: VpnProfile) {
            baseAllowAppHandle(context, builderOVPN = null, createdVPNProfile = profile)
        }

        fun handleAllowApp(context: Context, b: VpnService.Builder) {
            baseAllowAppHandle(context, b, createdVPNProfile = null)
        }

        // intentionally left empty
        private fun baseAllowAppHandle(context: Context, builderOVPN: VpnService.Builder?, createdVPNProfile: VpnProfile?) {
        }

        /**
         * check write storage permission and request it when missing
         */
        fun haveWriteStoragePermission(fragment: Fragment): Boolean {
            return with(fragment.requireContext()) {
                // When the permission is missing, the request is sent and false is returned at
                // once. The grant reaches the fragment's permission callback under
                // PERMISSION_STORAGE_CODE, so callers must retry from there.
                if (!rcheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MainFragment.PERMISSION_STORAGE_CODE)
                    Timber.e("Need to get WRITE_EXTERNAL_STORAGE Permission")
                    return@with false
                }
                return@with true
            }
        }

        /**
         * prepare vpn service by getting permission
         */
        fun isVpnPrepared(context: Context): Boolean {
            // VpnService.prepare returns null once the user has approved this app as the VPN, so
            // only a non-null intent means the consent screen is needed.
            val intent = VpnService.prepare(context)
            if (intent != null) {
                // Only an AppCompatActivity launches the dialog here, and its result arrives under
                // PERMISSION_VPN_CODE. From any other context nothing is shown, but false is still
                // returned.
                if (context is AppCompatActivity) {
                    context.startActivityForResult(intent, MainFragment.PERMISSION_VPN_CODE)
                }
                return false
            }
            return true
        }
    }

    /**
     * check for internet status
     * @see [ConnectivityManager.TYPE_WIFI]
     * @see [ConnectivityManager.TYPE_MOBILE]
     */
    fun isInternetAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) return false
            // A null capabilities object, as when there is no active network, counts as offline.
            // Otherwise any one of Wi-Fi, cellular or Ethernet transport is enough.
            val activeNetwork = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            if (cm == null) return false
            // Releases before API 23 read the NetworkInfo type, which here accepts only Wi-Fi and
            // mobile, so an Ethernet link reports false on those versions.
            val activeNetwork = cm.activeNetworkInfo ?: return false
            return when (activeNetwork.type) {
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE,
                -> true
                else -> false
            }
        }
    }
}
