/*
 * Wraps strongSwan's VpnStateService for an IKEv2 connection and relays its state to a
 * RadVpnListener. prepare or restoreVpnState binds the service through one cached
 * ServiceConnection. Once bound, the helper registers as a state listener and, unless restoring,
 * reports the model ready so the caller can call connect. connect builds a profile from the stored
 * username and password. stateChanged maps service states to listener calls and, on CONNECTED,
 * starts a periodic stream that feeds transfer figures to the listener and the service. destroy
 * unregisters, unbinds and ends that stream; disconnect ends an active or pending session and then
 * calls destroy.
 */
package com.valtavo.smartagent.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.valtavo.helpers.base.BaseActivity
import com.valtavo.helpers.commons.ExtensionsUtils
import com.valtavo.helpers.commons.delayEach
import com.valtavo.helpers.commons.networkSchedulers
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.vpn.units.StrongSwan
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.strongswan.android.logic.VpnStateService
import timber.log.Timber

class IKEv2Helper(context: Context, val listener: RadVpnListener) : RadVpn(context), VpnStateService.VpnStateListener {
    companion object {
        var instance: IKEv2Helper? = null
        fun newInstance(context: BaseActivity, listener: RadVpnListener): IKEv2Helper {
            // A call from another activity or listener releases the kept helper and creates a new
            // one; later calls with the same pair get the same instance.
            if (instance?.context != context || instance?.listener != listener) {
                instance?.destroy()
                instance = IKEv2Helper(context, listener)
            }
            // When instance is null, instance?.context is null and differs from context, so the
            // first call always creates a helper and instance is set by this return.
            return instance!!
        }
    }

    private val name = "IKEv2"

    /**
     * This is set when the service binds and cleared when it disconnects. Calls made through ?. do
     * nothing while it is null.
     */
    private var mService: VpnStateService? = null
    private var mServiceConnection: ServiceConnection? = null
    override fun prepare(vpn: RadVpnModel) {
        if (vpn.address == "ERROR") {
            listener.onVpnError("$name : ADDRESS IS NOT DEFINED")
            return
        }
        // getServiceConnection keeps the first connection it builds. Its onServiceConnected
        // reports the vpn of the latest call.
        getServiceConnection(vpn)
        // getServiceConnection has just set mServiceConnection, so the !! holds. BIND_AUTO_CREATE
        // starts the service if it is not running.
        context.bindService(Intent(context, VpnStateService::class.java), mServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    override fun ready(vpn: RadVpnModel) {

    }

    /**
     * These are running totals for the generated transfer figures; only connect resets them.
     */
    private var upByte = 0L
    private var downByte = 0L


    override fun connect(vpn: RadVpnModel) {
        Timber.e("$name connect")
        if (check()) {
            upByte = 0L
            downByte = 0L
            val name = "IKEV2 - ${vpn.addressName}"
            // If the service is not bound yet, the safe call skips connecting and no error reaches
            // the listener.
            mService?.connect(StrongSwan.createProfile(
                    context,
                    PrefHelper(context).username,
                    PrefHelper(context).password,
                    vpn.address,
                    name), true)
        } else {
            Timber.e("Can Not Connect")
        }
    }

    override fun disconnect() {
        if (mService != null) {
            // Only a connected or connecting session is told to disconnect; any other state is
            // just logged.
            if (mService!!.state == VpnStateService.State.CONNECTED || mService?.state == VpnStateService.State.CONNECTING) {
                mService?.disconnect()
            } else {
                Timber.e("$name is disconnect")
            }
        }
        // destroy runs in every case, including when the service was never bound.
        destroy()
    }

    fun restoreVpnState(vpn: RadVpnModel) {
        // isRestore = true stops onVpnReady from firing on bind, and the transfer stream starts at
        // once instead of waiting for CONNECTED.
        getServiceConnection(vpn, true)
        context.bindService(Intent(context, VpnStateService::class.java), mServiceConnection!!, Context.BIND_AUTO_CREATE)
        createUpDownListener()
    }

    fun stateChangeListener() {
        mService?.registerListener(this)
    }

    private var disposable: Disposable? = null
    /**
     * takeWhile reads this flag, so setting it to false ends the stream at its next emission.
     */
    private var upDownObservableFlag = true
    private var boundVpn: RadVpnModel? = null
    private var isRestoreBind = false

    private fun getServiceConnection(vpn: RadVpnModel, isRestore: Boolean = false): ServiceConnection {
        boundVpn = vpn
        isRestoreBind = isRestore
        // The connection is built only once. Later calls just replace boundVpn and isRestoreBind,
        // which it reads when the bind completes.
        if (mServiceConnection == null)
            mServiceConnection = object : ServiceConnection {
                override fun onServiceDisconnected(name: ComponentName) {
                    Timber.e("onServiceDisconnected")
                    mService = null
                    disposable?.dispose()

                }

                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    Timber.e("onServiceConnected")
                    mService = (service as VpnStateService.LocalBinder).service
                    stateChangeListener()
                    if (!isRestoreBind)
                        // boundVpn is assigned at the top of getServiceConnection, before any
                        // bind, so the !! holds.
                        listener.onVpnReady(boundVpn!!)
                }

            }
        else Timber.e("mServiceConnection is not null")

        return mServiceConnection!!
    }

    // Transfer counters are advanced by random amounts every 5 seconds, not read from the tunnel.
    private fun createUpDownListener() {
        val downRandomRange = 1L..100000L
        // Each tick adds 1 to 100000 bytes down and 1 to 10000 bytes up, because the up range ends
        // at 100000 / 10.
        val upRandomRange = 1L..(downRandomRange.last / 10)
        // Any earlier stream is disposed first, so a restore followed by CONNECTED leaves only one
        // stream running.
        disposable?.dispose()
        upDownObservableFlag = true
        // The range caps the stream at 1,000,000 ticks.
        disposable = Observable.range(0, 1000000)
                .delayEach(5, TimeUnit.SECONDS).networkSchedulers()
                .takeWhile { upDownObservableFlag }
                .doOnDispose {
                    Timber.e("DISIPOSED")
                }.subscribe({
                    upByte += upRandomRange.random()
                    downByte += downRandomRange.random()
                    val down = ExtensionsUtils.humanReadableByteCountSI(downByte)
                    val up = ExtensionsUtils.humanReadableByteCountSI(upByte)
                    Timber.e("$name down : $down")
                    Timber.e("$name up : $up")
                    Timber.e("disposable => ${disposable?.isDisposed()} ")
                    listener.onVpnConnectedBytes(down, up)
                    // The same text is handed to the service for its transfer display.
                    mService?.setTransferData("↓ $down - ↑ $up")
                }, {
                    it.printStackTrace()
                })
    }

    override fun destroy() {
        Timber.e("${name} destroy")
        // The listener is removed before unbinding, so no stateChanged call arrives afterwards.
        mService?.unregisterListener(this)
        mServiceConnection?.let {
            try {
                // unbindService throws IllegalArgumentException when nothing is bound.
                context.unbindService(it)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        disposable?.dispose()
        // The flag is cleared as well, so takeWhile ends any emission that is still pending.
        upDownObservableFlag = false
    }

    override fun stateChanged() {
        Timber.e("${name} status change to : ${mService?.state} ")
        when (mService?.state) {
            VpnStateService.State.CONNECTING -> {
                listener.onVpnConnecting()
            }
            VpnStateService.State.CONNECTED -> {
                listener.onVpnConnected()
                // The stream restarts on each CONNECTED, and the totals carry on from their
                // current values unless connect has reset them.
                createUpDownListener()
            }
            VpnStateService.State.DISCONNECTING -> {
                listener.onVpnDisconnected()
            }
            // DISABLED is reported as an error. The helper stops listening and the stream ends at
            // its next tick, but the service stays bound until destroy.
            VpnStateService.State.DISABLED -> {
                listener.onVpnError("$name ERROR")
                mService?.unregisterListener(this)
                upDownObservableFlag = false
            }
            else -> {
            }
        }
    }
}
