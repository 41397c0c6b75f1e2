/*
 * Lists the protocols as rows, each with a name, an icon and a check mark, and keeps one selected
 * name. A click on a row reports it to the listener, moves the check to that row and redraws every
 * row. ProtocolFragment sets the starting selection through setSelected.
 */
package com.valtavo.smartagent.view.protocol

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valtavo.helpers.base.OnItemClickListener
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.RvAdapter
import de.hdodenhof.circleimageview.CircleImageView

class ProtocolAdapter(listener: OnItemClickListener<ProtocolModel>?) : RvAdapter<ProtocolModel>(
    R.layout.protocol_item, listener = listener
) {
    private var selected = 0
    /**
     * Selection is kept by name, not by position. Until setSelected is called, the row whose name
     * equals this default is the one checked.
     */
    private var selectedValue = "OboPlus"
    override fun onBindView(
        view: View,
        item: ProtocolModel,
        position: Int,
        listener: OnItemClickListener<ProtocolModel>?
    ) {
        view.findViewById<TextView>(R.id.tvName).text = item.name
        // img must not be null for any item that gets bound, because a ProtocolModel left with its
        // default null img throws here.
        view.findViewById<CircleImageView>(R.id.ivIcon).setImageResource(item.img!!)
        if (selectedValue == item.name) {
            view.findViewById<ImageView>(R.id.ivChecked)
                .setImageResource(R.drawable.ic_check_box_checked)

        } else {
            view.findViewById<ImageView>(R.id.ivChecked)
                .setImageResource(R.drawable.ic_check_box_uncheck)
        }
        // The listener runs before selectedValue changes. In ProtocolFragment the listener then
        // closes the screen.
        view.setOnClickListener {
            listener?.onItemClick(item)
            selectedValue = item.name
            notifyDataSetChanged()
        }

    }

    fun getSelectedItem(): ProtocolModel {
        // The first item whose name matches the selection wins. The call throws if none matches,
        // for example when the data is empty or the stored name is not in the list.
        return getData().filter { it.name == selectedValue }[0]
    }

    fun setSelected(selected: String) {
        this.selectedValue = selected
    }
}
