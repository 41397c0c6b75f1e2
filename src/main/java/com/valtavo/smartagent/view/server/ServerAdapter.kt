/*
 * Lists servers as rows with a country icon, a name in the constructor's language, a check mark
 * and a ping reading. Selection is kept by address: a click reports the item to the listener,
 * moves the check and redraws all rows. Each bind starts a ping of the item's pingAddress, and a
 * tap on the ping area starts another one. Results come back through a listener and are posted to
 * the row's view, where the tag set during binding decides whether the result still belongs to
 * that row.
 */
package com.valtavo.smartagent.view.server

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.stealthcopter.networktools.Ping
import com.stealthcopter.networktools.ping.PingResult
import com.stealthcopter.networktools.ping.PingStats
import com.valtavo.helpers.base.OnItemClickListener
import com.valtavo.helpers.commons.changeVisibility
import com.valtavo.helpers.commons.isPer
import com.valtavo.helpers.commons.setTint
import com.valtavo.smartagent.R
import com.valtavo.smartagent.helper.RvAdapter

class ServerAdapter(val language: String,listener: OnItemClickListener<ServerModel>?) : RvAdapter<ServerModel>(
    R.layout.country_item, listener = listener
) {
    /**
     * Compared with each item's address, never with its name, so two servers with the same name
     * are still told apart.
     */
    private var selectedValue = ""
    override fun onBindView(
        view: View,
        item: ServerModel,
        position: Int,
        listener: OnItemClickListener<ServerModel>?
    ) {

        item.loadCountryIconInImageView(view.findViewById(R.id.ivIcon))
        if (language.isPer()) {
            view.findViewById<TextView>(R.id.tvName).text = item.persianName
        } else view.findViewById<TextView>(R.id.tvName).text = item.name
        if (selectedValue == item.address) {
            view.findViewById<ImageView>(R.id.ivChecked)
                .setImageResource(R.drawable.ic_check_box_checked)

        } else {
            view.findViewById<ImageView>(R.id.ivChecked)
                .setImageResource(R.drawable.ic_check_box_uncheck)
        }
        view.setOnClickListener {
            listener?.onItemClick(item)
            selectedValue = item.address
            notifyDataSetChanged()
        }
        // A ping's result is shown only while the row is still bound to the address it pinged.
        view.tag = item.pingAddress
        // Every bind pings again, so a row that scrolls back into view starts a fresh ping.
        getPing(view, item.pingAddress)
        view.findViewById<LinearLayout>(R.id.lnrPing).setOnClickListener {
            getPing(view, item.pingAddress)
        }

    }

    private fun getPing(view: View, address: String) {
        // Each call sends five pings, each with a 1000 ms timeout, and only the summary that
        // reaches onFinished is used.
        Ping.onAddress(address)
            .setTimeOutMillis(1000)
            .setTimes(5)
            .doPing(object : Ping.PingListener {
                override fun onResult(pingResult: PingResult?) {
                }

                override fun onFinished(pingStats: PingStats?) {
                    // The average is cut to whole milliseconds, so 149.9 becomes 149 and gets the
                    // full icon. Null stats, as from onError, give 0.
                    val ping = pingStats?.averageTimeTaken?.toInt() ?:0
                    // post runs the update on the view's own thread instead of the thread the
                    // listener was called on.
                    view.findViewById<LinearLayout>(R.id.lnrPing).post {
                        // A recycled row that now shows another server carries a different tag, so
                        // a late result for the old address is dropped.
                        if (view.tag != address) return@post
                        view.findViewById<LinearLayout>(R.id.lnrPing).changeVisibility(View.VISIBLE)
                        view.findViewById<TextView>(R.id.tvPing).text = "$ping ms"
                        // 0 ms means no answer; above 350 ms counts as a bad connection
                        if (ping == 0)
                            onNoPing()
                        else if (ping < 150) {
                            view.findViewById<ImageView>(R.id.ivPing)
                                .setImageResource(R.drawable.ic_ping_full)
                            view.findViewById<ImageView>(R.id.ivPing).setTint(R.color.pink_color)
                        } else if (ping in 150..350) {
                            view.findViewById<ImageView>(R.id.ivPing)
                                .setImageResource(R.drawable.ic_ping_medium)
                            view.findViewById<ImageView>(R.id.ivPing).setTint(R.color.pink_color)
                        } else {
                            onNoPing()
                        }
                    }
                }

                // The low icon in the accent colour stands for both no reply and replies slower
                // than 350 ms.
                fun onNoPing() {
                    view.findViewById<ImageView>(R.id.ivPing)
                        .setImageResource(R.drawable.ic_ping_low)
                    view.findViewById<ImageView>(R.id.ivPing).setTint(R.color.colorAccent2)
                }


                // An error is printed and shown as no answer.
                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    // With null, ping becomes 0, so the row reads "0 ms" with the low icon.
                    onFinished(null)
                }
            })
    }

    /**
     * Only stores the address and redraws nothing, so it takes effect when rows are next bound.
     */
    fun setSelected(selected: String) {
        this.selectedValue = selected
    }
}
