/*
 * Binds channel-group rows: k inflates the group row layout and wraps it in a ViewHolder, and c
 * hands each item to that holder's setData. Being an inner class, every holder reads the binder's
 * sortMode. That flag blocks the click callback and adds a trailing sort icon to the title.
 */
package com.u17173.ark_client_android.page.channel.manager.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelGroupVm
import f.f.a.c

class ChannelGroupViewBinder(private val callback: (ChannelGroupVm) -> Unit) : c<ChannelGroupVm, ChannelGroupViewBinder.ViewHolder>() {

    /**
     * Read only at click time and in setData, so rows already on screen keep their old icon until
     * they are bound again.
     */
    var sortMode = false

    override fun c(holder: ViewHolder, item: ChannelGroupVm) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val v = inflater.inflate(R.layout.channel_recycle_item_group, parent, false)
        return ViewHolder(v, callback)
    }

    inner class ViewHolder(private val rootView: View, val onItemClick: (ChannelGroupVm) -> Unit) : BaseViewHolder<ChannelGroupVm>(rootView) {

        init {
            rootView.setOnClickListener {
                if (sortMode) {
                    return@setOnClickListener
                }
                // data is nullable; when it is null the click does nothing.
                data?.let(onItemClick)
            }
        }

        override fun setData(itemData: ChannelGroupVm) {
            super.setData(itemData)

            rootView.findViewById<TextView>(R.id.tvTitle).text = itemData.title

            if (sortMode) {
                val sortIcon = ResourcesUtil.getDrawable(R.drawable.channel_sort)
                // setCompoundDrawables draws a drawable at its current bounds, so they are set
                // here to the intrinsic size; without this the icon would not get its natural
                // size.
                sortIcon?.setBounds(0, 0, sortIcon.intrinsicWidth, sortIcon.intrinsicHeight)
                rootView.findViewById<TextView>(R.id.tvTitle).setCompoundDrawables(null, null, sortIcon, null)
            } else {
                // Clearing the drawable is needed because recycled holders may still carry the
                // icon from an earlier sort-mode bind.
                rootView.findViewById<TextView>(R.id.tvTitle).setCompoundDrawables(null, null, null, null)
            }
        }
    }
}
