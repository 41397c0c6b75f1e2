/*
 * Lists languages with a name, icon and checkbox and tracks one selected row by its position.
 * Tapping a row selects it and calls the item listener only while the stored connection state is
 * "disconnect"; otherwise it shows the logout error toast.
 */
package com.valtavo.smartagent.view.menu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valtavo.helpers.base.OnItemClickListener
import com.valtavo.helpers.commons.showToast
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.PrefHelper
import com.valtavo.smartagent.helper.RvAdapter
import de.hdodenhof.circleimageview.CircleImageView

class LanguageAdapter(listener: OnItemClickListener<LanguageModel>) : RvAdapter<LanguageModel>(R.layout.country_item,listener = listener) {
    /**
     * A row position, with the first row checked by default; setSelectedItem changes it from
     * outside.
     */
    private var selected = 0
    override fun onBindView(view: View, item: LanguageModel, position: Int,listener: OnItemClickListener<LanguageModel>?) {
        view.findViewById<TextView>(R.id.tvName).text = item.name
        // img is forced non-null, so an item without an image throws here.
        view.findViewById<CircleImageView>(R.id.ivIcon).setImageResource(item.img!!)
        if (selected == position) {
            view.findViewById<ImageView>(R.id.ivChecked).setImageResource(R.drawable.ic_check_box_checked)
        } else {
            view.findViewById<ImageView>(R.id.ivChecked).setImageResource(R.drawable.ic_check_box_uncheck)
        }
        view.setOnClickListener {
            if (PrefHelper(view.context).connectionState == "disconnect") {
                listener?.onItemClick(item)
                selected = position
                // Rebinding all rows moves the check mark: with row 0 selected, tapping row 2 sets
                // selected to 2, and after the rebind only row 2 is checked.
                notifyDataSetChanged()
            } else {
                view.context.showToast(view.context.getString(R.string.logout_error))
            }
        }
    }

    fun setSelectedItem(position: Int){
        this.selected = position
        notifyDataSetChanged()
    }
}
