/*
 * Shows a server's channel tree. Group nodes span the full row, and channel nodes pass clicks and
 * long clicks to the given lambdas. On a partial rebind, a Boolean payload only rotates the
 * group's expand arrow and does not rebind the row: true rotates it to 0 degrees and false to -90.
 */
package com.u17173.ark_client_android.page.server.adpter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm
import app.channel.adapter.ChannelChildProvider
import app.channel.adapter.ChannelGroupProvider

class ServerChannelExpandAdapter(
        c: Context,
        channelItemClick: (ChannelVm) -> Unit,
        channelItemOnLongClick: (ChannelVm) -> Unit
) : BaseNodeAdapter() {
    init {
        addFullSpanNodeProvider(ChannelGroupProvider())
        addNodeProvider(ChannelChildProvider(channelItemClick, channelItemOnLongClick))
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind. Otherwise only Boolean payloads are acted on,
        // and any other payload is ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            for (payload in payloads) {
                if (payload is Boolean) {
                    if (payload) {
                        expandArrow(holder.getView(R.id.iv_expand))
                    } else {
                        collapseArrow(holder.getView(R.id.iv_expand))
                    }
                }
            }
        }
    }

    /**
     * Groups map to type 1 and every other node to type 2, and that number selects the provider
     * that binds the row.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return if (data[position] is ChannelGroupVm) {
            1
        } else {
            2
        }
    }

    /**
     * Both animations run for 500 ms toward an absolute angle, so repeating the same state leaves
     * the arrow where it already is.
     */
    fun expandArrow(view: View) {
        view.animate().rotation(0.0f).setDuration(500).start();
    }

    fun collapseArrow(view: View) {
        view.animate().rotation(-90.0f).setDuration(500).start()
    }

}
