/*
 * Shows a channel-member section heading: the binder inflates the group row layout and passes each
 * string to its holder, which writes it straight into the row.
 */
package com.u17173.ark_client_android.page.channel.member.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R

class ChannelMemberGroupViewBinder : ItemViewBinder<String, ChannelMemberGroupViewBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, itemData: String) {
        holder.setData(itemData)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.channel_recycle_item_member_group, parent, false)
        return ViewHolder(root)
    }

    class ViewHolder(val view: View) : BaseViewHolder<String>(view) {
        override fun setData(itemData: String) {
            super.setData(itemData)
            // The smart cast requires the inflated layout's root to be a TextView, or binding
            // throws ClassCastException.
            view as TextView
            view.text = itemData
        }
    }
}
