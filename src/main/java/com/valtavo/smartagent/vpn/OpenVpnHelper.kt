/*
 * Runs the app's OpenVPN connections through the de.blinkt.openvpn library and reports their
 * progress to a RadVpnListener. prepare checks the network and VPN permission, then either
 * downloads the server's config file (writing it to disk and saving its path through the server
 * DAO) or reuses a stored path, handing the file to onOpenVpnPrepared. connect names the profile,
 * fills in credentials, stores it in ProfileManager if no profile of that name exists, binds
 * OpenVPNService and starts the tunnel. The helper registers with VpnStatus when built and turns
 * state and byte-count callbacks into listener calls, so destroy must be called to unregister and
 * unbind. The deprecated members form an older flow that parses a bundled or downloaded config and
 * launches the LaunchVPN and DisconnectVPN activities.
 */
package com.valtavo.smartagent.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.net.VpnService
import android.os.IBinder
import android.os.RemoteException

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.valtavo.helpers.base.BaseActivity
import com.valtavo.helpers.commons.ExtensionsUtils
import com.valtavo.helpers.commons.networkSchedulers
import com.valtavo.helpers.commons.showToast
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.helper.commons.getFileFromAssets
import com.valtavo.smartagent.helper.commons.getNameFromUrl
import com.valtavo.smartagent.helper.commons.writeResponseBodyToDisk
import com.valtavo.smartagent.repository.Provider
import com.valtavo.smartagent.view.main.MainFragment
import com.valtavo.smartagent.view.server.ServerModel

import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.activities.ConfigConverter
import de.blinkt.openvpn.activities.DisconnectVPN
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringReader

import okhttp3.ResponseBody

import timber.log.Timber

/**
 * RadVpn implementation for OpenVPN that also listens to VpnStatus for connection level and
 * traffic totals, forwarding both to listener.
 */
@Suppress("DEPRECATION")
class OpenVpnHelper(context: Context, val listener: RadVpnListener) : RadVpn(context), VpnStatus.StateListener,
    VpnStatus.ByteCountListener {
    companion object {
        /**
         * Shared helper, replaced only through newInstance, which destroys the old one first so
         * its VpnStatus listeners and service binding are released.
         */
        var instance: OpenVpnHelper? = null
        /**
         * A call from another activity or listener releases the kept instance and creates a new
         * one; later calls with the same pair get the same instance.
         */
        fun newInstance(context: BaseActivity, listener: RadVpnListener): OpenVpnHelper {
            // On the first call instance is null, so instance?.context is null, differs from
            // context, and a new helper is built.
            if (instance?.context != context || instance?.listener != listener) {
                instance?.destroy()
                instance = OpenVpnHelper(context, listener)
            }
            // Non-null here: it was either just assigned or kept from an earlier call with the
            // same context and listener.
            return instance!!
        }
    }

    private val name = "OpenVpn"
    /**
     * Set only between onServiceConnected and onServiceDisconnected; disconnect uses it to stop
     * the running tunnel.
     */
    private var mService: IOpenVPNServiceInternal? = null
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.e("$name onServiceConnected")
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mService = null
            Timber.e("$name onServiceDisconnected")
        }
    }

    /**
     * Registering at construction lets state changes reach listener before connect is called;
     * destroy undoes this.
     */
    init {
        addListener()
    }

    /**
     * The model is ignored; only the service binding is restored, so that disconnect can reach a
     * tunnel that is already running.
     */
    fun restoreVpnState(vpn: RadVpnModel) = bindVpnService()

    override fun prepare(vpn: RadVpnModel) {
        if (!isInternetAvailable(context)) {
            Timber.e("No Internet")
            return
        }
        // A non-null intent means the user has not yet granted VPN consent; null means it is
        // already granted.
        val intent = VpnService.prepare(context)
        if (intent != null) {
            // When context is not an AppCompatActivity no consent screen is shown, but the method
            // still returns without preparing anything.
            if (context is AppCompatActivity)
                context.startActivityForResult(intent, MainFragment.PERMISSION_VPN_CODE)
            Timber.e("Need to get Vpn Permission")
            return
        }
        // No stored path means the config has not been downloaded yet; vpn.server must then be
        // non-null, or !! throws.
        if (vpn.path == null) {
            listener.onVpnConnecting()
            downloadVpn(vpn.server!!)
        } else {
            Timber.e("select from database")
            listener.onOpenVpnPrepared(File(vpn.path!!))
        }
    }


    override fun ready(vpn: RadVpnModel) {
        listener.onVpnReady(vpn)
    }

    override fun connect(vpn: RadVpnModel) {
        if (vpn.profile == null) {
            Timber.e("vpn.profile can not be null")
            return
        }
        // The name doubles as the lookup key in ProfileManager; for addressName "DE1" it is
        // "OpenVpn - DE1".
        val profileNameforOpenvpnDB = "OpenVpn - " + vpn.addressName
        vpn.profile.mName = profileNameforOpenvpnDB
        vpn.profile.mUsername = PrefHelper(context).username
        vpn.profile.mPassword = PrefHelper(context).password
        handleAllowAppOpenvpn(context, vpn.profile)
        bindVpnService()
        val profileManager = ProfileManager.getInstance(context)
        val profile: VpnProfile?
        if (profileManager.getProfileByName(profileNameforOpenvpnDB) != null) {
            profile = profileManager.getProfileByName(profileNameforOpenvpnDB)
        } else {
            profile = vpn.profile
            // A new profile is added, written and listed so that the OpenVPN service can load it
            // by its UUID.
            profileManager.addProfile(profile)
            profileManager.saveProfile(context, profile)
            profileManager.saveProfileList(context)
        }
        VPNLaunchHelper.startOpenVpn(profile, context)
        profileManager.profiles.forEach { Timber.e("profiles ===> $it , ${it.mServerName}") }
    }

    override fun disconnect() {
        // Marks the connected profile as disconnected before stopping the service.
        ProfileManager.setConntectedVpnProfileDisconnected(context)
        // mService is null until the binding completes, and then only the profile flag above is
        // changed.
        if (mService != null) {
            try {
                mService?.stopVPN(false)
            } catch (e: RemoteException) {
                e.printStackTrace()
                VpnStatus.logException(e)
            }
        }
        // After this, VpnStatus callbacks no longer reach this instance unless addListener is
        // called again.
        destroy()
    }

    override fun destroy() {
        removeListener()
        unbindVpnService()
    }

    fun removeListener() {
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }

    fun addListener() {
        // Points the library's log cache at the app cache directory before the listeners are
        // added.
        VpnStatus.initLogCache(context.cacheDir)
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

    fun isVpnConnected(vpn: RadVpnModel): Boolean {
        // Connected only when a tunnel is active and the last connected profile UUID is this
        // model's profile UUID; a null profile never matches.
        if (VpnStatus.isVPNActive()) {
            if (vpn.profile?.uuidString == VpnStatus.getLastConnectedVPNProfile())
                return true
        }
        return false
    }

    private fun bindVpnService() {
        Timber.e("bind new openvpn service")
        val intent = Intent(context, OpenVPNService::class.java)
        intent.action = OpenVPNService.START_SERVICE
        // BIND_AUTO_CREATE creates the service if it is not running; mService is filled later and
        // asynchronously in onServiceConnected.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    private fun downloadVpn(vpnModel: ServerModel) {
        val openVpnUrl = vpnModel.openVpnUrl
        // Both this download and the file write it triggers are handed to the activity's subcribe
        // only when context is a BaseActivity.
        val download = Provider.provideApiRepo().downloadVpnApi(openVpnUrl)
            .subscribeWith(object : ResponseHelper<ResponseBody>(context) {
                override fun onResponseOk(response: ResponseBody) {
                    val disposable = writeOpenVpnFile(vpnModel, response, openVpnUrl)
                    if (context is BaseActivity) {
                        context.subcribe(disposable)
                    }
                }

            })
        if (context is BaseActivity) {
            context.subcribe(download)
        }
    }

    /**
     * Writes the body on the schedulers given by networkSchedulers, naming the file after the last
     * part of the URL as getNameFromUrl returns it.
     */
    private fun writeOpenVpnFile(vpnModel: ServerModel, response: ResponseBody, url: String): Disposable {
        return Observable.fromCallable {
                writeResponseBodyToDisk(
                    response,
                    url.getNameFromUrl()
                )
            }.networkSchedulers()
            .subscribe(
                Consumer<File?> {
                    vpnModel.vpnFilePath = it?.path
                    // The DAO receives vpnFilePath.toString() for the server's address even when
                    // no file was written, while the listener below is called only for a non-null
                    // file.
                    Provider.provideServerDao().setDownloadPath(vpnModel.address, vpnModel.vpnFilePath.toString())
                    if (it != null) {
                        listener.onOpenVpnPrepared(it)
                    }
                },
                Consumer<Throwable?> { s ->
                    s.printStackTrace()
                    // Any failure while writing is reported to the listener as a disconnect.
                    listener.onVpnDisconnected()
                })
    }

    private fun unbindVpnService() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound;
            // catching it lets destroy run more than once or before any bind.
            context.unbindService(mConnection)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        Timber.e("state : $state")
        Timber.e("logmessage : $logmessage")
        // Maps library levels onto three listener calls: connected, disconnected (auth failure, no
        // network, not connected) and connecting.
        when (level) {
            ConnectionStatus.LEVEL_CONNECTED -> {
                Timber.e("CONNECTED")
                listener.onVpnConnected()
            }
            ConnectionStatus.LEVEL_AUTH_FAILED, ConnectionStatus.LEVEL_NONETWORK, ConnectionStatus.LEVEL_NOTCONNECTED -> {
                Timber.e("OFFLINE")
                listener.onVpnDisconnected()
            }
            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT -> {
                Timber.e("CONNECTING")
                listener.onVpnConnecting()
            }
            // Server replied, paused and unknown levels only log, so the listener keeps the last
            // state it was given.
            ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED -> {
                Timber.e("LEVEL_CONNECTING_SERVER_REPLIED")
            }
            ConnectionStatus.UNKNOWN_LEVEL -> {
                Timber.e("UNKNOWN")
            }
            ConnectionStatus.LEVEL_VPNPAUSED -> {
                Timber.e("VPN PAUSED")
            }
            else -> {
                Timber.e("UNKNOWN")
            }
        }
    }

    /**
     * Reports running totals rather than the per-interval diffs, formatted with SI units.
     */
    override fun updateByteCount(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        val inString = ExtensionsUtils.humanReadableByteCountSI(bytesIn)
        val outString = ExtensionsUtils.humanReadableByteCountSI(bytesOut)
        Timber.e("$name in $inString")
        Timber.e("$name out $outString")
        listener.onVpnConnectedBytes(inString, outString)
    }

    /**
     * Only logs; the connected profile is read from VpnStatus in isVpnConnected.
     */
    override fun setConnectedVPN(uuid: String?) {
        Timber.e("setConnectedVPN")
    }

    /**
     * Sends the file to the library's import screen and expects the result under
     * IMPORT_OPEN_VPN_CODE in the activity.
     */
    private fun startConfigImport(file: File) {
        val startImport = Intent(context, ConfigConverter::class.java)
        startImport.action = ConfigConverter.IMPORT_PROFILE
        startImport.data = Uri.fromFile(file)
        if (context is AppCompatActivity)
            context.startActivityForResult(startImport, MainFragment.IMPORT_OPEN_VPN_CODE)
    }

    /**
     * Builds the same import intent as startConfigImport, leaving the caller to start it and
     * handle the result.
     */
    fun getImportIntent(file: File): Intent {
        val startImport = Intent(context, ConfigConverter::class.java)
        startImport.action = ConfigConverter.IMPORT_PROFILE
        startImport.data = Uri.fromFile(file)
        return startImport
    }

    /**
     * Parses the bundled O7.ovpn asset and toggles the connection for it; !! throws if parsing
     * yields no profile.
     */
    @Deprecated(message = "")
    fun connectToAssetsVpn() = startOrStopVPN(getVpnProfile(getConfigFromAssets())!!)


    @Deprecated(message = "")
    fun getOpenVpnFileFromAsset(): File {
        return getFileFromAssets(context, "O7.ovpn")
    }

    @Deprecated(message = "")
    private fun prepareVpn(vpn: ServerModel) {
        if (isInternetAvailable(context)) {
            val intent = VpnService.prepare(context)
            if (intent != null) {
                if (context is AppCompatActivity)
                    context.startActivityForResult(intent, MainFragment.PERMISSION_VPN_CODE)

            } else {
                radStartVpn(vpn)
            }
        } else context.showToast("you have no internet connection !!")
    }

    @Deprecated(message = "")
    private fun confirmDisconnect() {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Would you like to cancel the current VPN Connection?")
        builder.setPositiveButton(
            "YES"
        ) { _, _ -> stopVpn() }
        builder.setNegativeButton("NO") { _, _ -> }
        val d = builder.create()
        d.show()
    }

    @Deprecated(message = "")
    private fun startVPN(profile: VpnProfile) {
        val profileManager = ProfileManager.getInstance(context)
        profileManager.addProfile(profile)
        profileManager.saveProfile(context, profile)
        profileManager.saveProfileList(context)
        val startVPN = Intent(context, LaunchVPN::class.java)
        startVPN.putExtra(LaunchVPN.EXTRA_KEY, profile.uuid.toString())
        startVPN.action = Intent.ACTION_MAIN
        startVPN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(startVPN)
    }

    @Deprecated(message = "")
    private fun startOrStopVPN(profile: VpnProfile) =
        if (VpnStatus.isVPNActive() && profile.uuidString == VpnStatus.getLastConnectedVPNProfile())
            context.startActivity(Intent(context, DisconnectVPN::class.java))
        else startVPN(profile)

    @Deprecated(message = "")
    private fun getVpnProfile(inlineConfig: String?): VpnProfile? {
        val cp = ConfigParser()
        return try {
            cp.parseConfig(StringReader(inlineConfig!!))
            val profile = cp.convertProfile()
            profile.mName = "R-VPN"
            // checkProfile returns a string resource id, where no_error_found means the profile is
            // usable; any other id becomes the exception message.
            if (profile.checkProfile(context) != R.string.no_error_found)
                throw RemoteException(context.getString(profile.checkProfile(context)))
            profile.mProfileCreator = context.packageName
            ProfileManager.setTemporaryProfile(context, profile)
            profile
        } catch (e: IOException) {
            throw RemoteException(e.message)
        } catch (e: ConfigParser.ConfigParseError) {
            throw RemoteException(e.message)
        }
    }

    @Deprecated(message = "")
    private fun radStartVpn(vpn: ServerModel) {
        // The stream is closed by use after parsing; vpnFilePath must be non-null.
        val fis = FileInputStream(vpn.vpnFilePath!!)
        val profile = fis.use { getVpnProfile(convertStreamToConfig(it)) }
        startOrStopVPN(profile!!)
    }

    @Deprecated(message = "")
    private fun convertStreamToConfig(inputStream: InputStream): String {
        val isr = InputStreamReader(inputStream)
        val reader = BufferedReader(isr)
        var config = ""
        var line: String?
        while (true) {
            line = reader.readLine()
            if (line == null) break
            config += ("\n                " + line + "\n                \n                ").trimIndent()
        }
        reader.readLine()
        return config
    }

    @Deprecated(message = "")
    private fun getConfigFromAssets(): String? {
        // Opens the bundled config asset; use closes the stream after it is read.
        val stream = context.assets.open("O7.ovpn")
        return stream.use { convertStreamToConfig(it) }
    }

    @Deprecated(message = "")
    private fun stopVpn() {
        context.startActivity(Intent(context, DisconnectVPN::class.java))
    }
}
