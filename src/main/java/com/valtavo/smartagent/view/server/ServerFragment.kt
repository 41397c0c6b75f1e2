/*
 * Shows the server list, lets the user pick one, and returns to the previous screen. The screen
 * can be opened in one of two modes, set by the newInstance argument. On start it fetches servers
 * from the API and stores them in the server DAO. It shows only those matching the protocol saved
 * for that mode. A tap either selects the server in the DAO and posts UpdateMainEvent, or only
 * posts UpdateStatusBarSettingsEvent with the item, then pops back.
 */
package com.valtavo.smartagent.view.server

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valtavo.helpers.base.BaseFragment
import com.valtavo.helpers.base.OnItemClickListener
import com.valtavo.helpers.commons.filterByProtocol
import com.valtavo.helpers.commons.getAdp
import com.valtavo.helpers.commons.init
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.ResponseHelper
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.model.ConfigResponse
import com.valtavo.smartagent.model.events.UpdateMainEvent
import com.valtavo.smartagent.model.events.UpdateStatusBarSettingsEvent
import com.valtavo.smartagent.repository.Provider

import org.greenrobot.eventbus.EventBus

class ServerFragment : BaseFragment(), OnItemClickListener<ServerModel> {


    companion object {
        /**
         * Puts the mode into the arguments bundle, which onCreate reads back under the same key.
         */
        fun newInstance(fromStatusSettings: Boolean = false): ServerFragment {

            val serverFragment = ServerFragment()
            val bundle = Bundle()
            bundle.putBoolean("fromStatusSettings", fromStatusSettings)
            serverFragment.arguments = bundle
            return serverFragment
        }
    }

    /**
     * True when opened for the status bar tile. It picks which saved protocol filters the list and
     * what a tap does.
     */
    var fromStatusSettings = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! requires arguments to exist, so a fragment built without newInstance throws here.
        fromStatusSettings = arguments?.getBoolean("fromStatusSettings")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.select_server_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        back(requireView().findViewById(R.id.ivBack))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresher)
            .setOnRefreshListener { getData() }

        // The adapter must be attached before getData runs, because updateRv reaches it through
        // getAdp.
        requireView().findViewById<RecyclerView>(R.id.rvServers).init()
        requireView().findViewById<RecyclerView>(R.id.rvServers).adapter =
            ServerAdapter(getLanguage(), this)

        getData()

    }

    private fun getData() {
        // The spinner is turned on here and turned off in both the success and the failure
        // callback, so a pull-to-refresh never stays stuck spinning.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresher).isRefreshing = true
        val observer = Provider.provideApiRepo().getServers()
            .subscribeWith(object : ResponseHelper<ConfigResponse>(requireActivity()) {
                override fun onResponseOk(response: ConfigResponse) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresher).isRefreshing =
                        false

                    // The list is refreshed before the servers are written to the DAO.
                    updateRv(response.getServers())

                    Provider.provideServerDao().insert(response.getServers())

                }

                override fun onFail(type: String) {
                    super.onFail(type)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresher).isRefreshing =
                        false
                }


            })
        // Passes the subscription to BaseFragment's subcribe.
        subcribe(observer)

    }

    private fun updateRv(data: List<ServerModel>) {

        //protocol
        val protocol: String = if (fromStatusSettings) {
            SettingsPrefHelper(requireContext()).getTileProtocol()
        } else
            SettingsPrefHelper(requireContext()).getProtocol()


        requireView().findViewById<RecyclerView>(R.id.rvServers).getAdp<ServerAdapter>()
            .setData(data.filterByProtocol(protocol))

        requireView().findViewById<RecyclerView>(R.id.rvServers).getAdp<ServerAdapter>()
            .setSelected(Provider.provideServerDao().getSelectedServer()?.address.toString())

    }

    override fun onItemClick(item: ServerModel) {

        if (fromStatusSettings) {

            EventBus.getDefault().post(UpdateStatusBarSettingsEvent(item))
        } else {

            // Clears every selected flag before marking the tapped address, so at most this one
            // ends up selected.
            Provider.provideServerDao().removeSelectedServers()

            Provider.provideServerDao().selectServer(item.address)

            EventBus.getDefault().post(UpdateMainEvent())
        }
        // Both modes leave the screen after a tap.
        requireActivity().onBackPressed()

    }
}
