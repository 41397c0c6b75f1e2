/*
 * Shows the protocol choice screen. Once the activity exists, it fills the list from getProtocols,
 * using a ProtocolAdapter that sends clicks back to this fragment, and it checks the protocol
 * stored in SettingsPrefHelper. A click on a protocol other than the stored one saves it, clears
 * the selected servers and posts an UpdateMainEvent on the default EventBus. Every click then
 * closes the screen through the activity's back action.
 */
package com.valtavo.smartagent.view.protocol

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavo.helpers.base.BaseFragment
import com.valtavo.helpers.base.OnItemClickListener
import com.valtavo.helpers.commons.getAdp
import com.valtavo.helpers.commons.getProtocols
import com.valtavo.helpers.commons.init
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.SettingsPrefHelper
import com.valtavo.smartagent.model.events.UpdateMainEvent
import com.valtavo.smartagent.repository.Provider
import org.greenrobot.eventbus.EventBus

class ProtocolFragment : BaseFragment(), OnItemClickListener<ProtocolModel> {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.select_protocol_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        back(requireView().findViewById(R.id.ivBack))


        requireView().findViewById<RecyclerView>(R.id.rvProtocols).init()
        // The adapter must be attached here, because updateRv reaches it through getAdp.
        requireView().findViewById<RecyclerView>(R.id.rvProtocols).adapter = ProtocolAdapter(this)

        getData()
    }

    private fun getData() {
        updateRv(getProtocols(requireContext()))
    }

    private fun updateRv(data: ArrayList<ProtocolModel>) {
        // The selection is set before setData, so rows bound from the new data already show the
        // stored protocol as checked.
        requireView().findViewById<RecyclerView>(R.id.rvProtocols).getAdp<ProtocolAdapter>().setSelected(
            SettingsPrefHelper(requireContext()).getProtocol()
        )
        requireView().findViewById<RecyclerView>(R.id.rvProtocols).getAdp<ProtocolAdapter>().setData(
            data
        )
    }


    override fun onItemClick(item: ProtocolModel) {
        // A click on the protocol that is already stored changes nothing, but the screen still
        // closes.
        if (item.name != SettingsPrefHelper(requireContext()).getProtocol()) {
            SettingsPrefHelper(requireContext()).setProtocol(item.name)
            // Each protocol change clears the server selections before the main screen is told to
            // update.
            Provider.provideServerDao().removeSelectedServers()
            EventBus.getDefault().post(UpdateMainEvent())

        }
        requireActivity().onBackPressed()

    }
}
