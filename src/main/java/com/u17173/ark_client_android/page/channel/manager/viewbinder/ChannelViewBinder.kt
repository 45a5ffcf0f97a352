/*
 * Binds single channel rows the same way as the group binder: k inflates the channel row layout, c
 * forwards each item to setData, and the shared sortMode flag stops clicks and adds a trailing
 * sort icon.
 */
package com.u17173.ark_client_android.page.channel.manager.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelVm
import f.f.a.c

class ChannelViewBinder(private val callback: (ChannelVm) -> Unit) : c<ChannelVm, ChannelViewBinder.ViewHolder>() {

    /**
     * Only rows bound or clicked after a change see the new value.
     */
    var sortMode = false

    override fun c(holder: ViewHolder, item: ChannelVm) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val v = inflater.inflate(R.layout.channel_recycle_item_manager, parent, false)
        return ViewHolder(v, callback)
    }

    inner class ViewHolder(private val rootView: View, val onItemClick: (ChannelVm) -> Unit) : BaseViewHolder<ChannelVm>(rootView) {
        init {
            rootView.setOnClickListener {
                // In sort mode the listener returns before onItemClick, so the callback is never
                // called.
                if (sortMode) {
                    return@setOnClickListener
                }
                data?.let(onItemClick)
            }
        }

        override fun setData(itemData: ChannelVm) {
            super.setData(itemData)
            if (sortMode) {
                val sortIcon = ResourcesUtil.getDrawable(R.drawable.channel_sort)
                sortIcon?.setBounds(0, 0, sortIcon.intrinsicWidth, sortIcon.intrinsicHeight)
                rootView.findViewById<TextView>(R.id.tvTitle).setCompoundDrawables(null, null, sortIcon, null)
            } else {
                rootView.findViewById<TextView>(R.id.tvTitle).setCompoundDrawables(null, null, null, null)
            }
            // The text gets a fixed prefix of a full-width number sign and three spaces, so a
            // title "general" shows as "＃   general"; setting text leaves the compound drawable
            // chosen above in place.
            rootView.findViewById<TextView>(R.id.tvTitle).text = "＃   " + itemData.title
        }
    }
}
