/*
 * Generic RecyclerView adapter that inflates the same layout for every row and leaves binding to a
 * subclass through onBindView, which receives the view, the item, its position and the optional
 * click listener. The list is replaced rather than changed in place: setData swaps in a new list
 * and redraws everything, while removeAt and updateItem copy the list, change one slot and send
 * narrower notifications. When bindWithAnimation is on, a row fades in only the first time a
 * position higher than any already animated is bound.
 */
package com.valtavo.smartagent.helper

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavo.helpers.base.OnItemClickListener
import com.valtavo.helpers.commons.inflate
import com.valtavo.helpers.commons.startFadeInAnimation

abstract class RvAdapter<T>(
        private val layout: Int,
        private var itemsList: List<T> = listOf(),
        private var listener: OnItemClickListener<T>? = null,
        private var bindWithAnimation: Boolean = true
) :
        RecyclerView.Adapter<RvAdapter<T>.Holder>() {

    /**
     * Highest position animated so far; starting at -1 lets position 0 fade in on its first bind.
     */
    private var lastPosition = -1

    open fun setData(itemsList: List<T>) {
        this.itemsList = itemsList
        notifyDataSetChanged()
    }

    fun getData() = itemsList

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: T) {
            with(itemView) {
                // adapterPosition is read at bind time, so the subclass gets the holder's current
                // position.
                this@RvAdapter.onBindView(this, item, adapterPosition, this@RvAdapter.listener)
            }
        }
    }

    fun removeAt(position: Int) {
        itemsList = itemsList.toMutableList().apply { removeAt(position) }
        notifyItemRemoved(position)
        // Rebinding from the removed slot to the end gives each shifted row its new position; for
        // example, removing position 2 from 5 items leaves 4, so 4 - 2 = 2 rows (positions 2 and
        // 3) are rebound.
        notifyItemRangeChanged(position, itemsList.size - position)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            viewToAnimate.startFadeInAnimation()
            lastPosition = position
        }
    }

    fun updateItem(position: Int, model: T) {
        // Writing into a copy leaves any list already handed out by getData unchanged; an
        // out-of-range position throws.
        itemsList = itemsList.toMutableList().also { it[position] = model }
        notifyItemChanged(position)
    }

    override fun getItemCount() = itemsList.size

    abstract fun onBindView(view: View, item: T, position: Int, listener: OnItemClickListener<T>?)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder =
            Holder(viewGroup.inflate(layout))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(itemsList[position])
        if (bindWithAnimation) setAnimation(holder.itemView, position)
    }

    fun addItemClickListener(listener: OnItemClickListener<T>) {
        this.listener = listener
    }
}
