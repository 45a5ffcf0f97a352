/*
 * Binds ServerUserVm rows for the channel mention-user list. Rows are inflated from the
 * mention-user item layout. Each holder hides the online-state view, shows the user id prefixed
 * with "ID:" and the username, and passes taps to the callback given to the binder. The entry
 * whose id is "everyone" gets a bundled all-users drawable instead of the user's avatar.
 */
package com.u17173.ark_client_android.page.channel.mention.user.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.ServerUserVm

import f.f.a.c

import app.ui.image.loadAvatar

/**
 * 频道@指定用户
 */
class ChannelMentionUserViewBinder(private val onUserSelected: (ServerUserVm) -> Unit) :
        c<ServerUserVm, ChannelMentionUserViewBinder.ViewHolder>() {

    /**
     * Hands the item to the holder's setData, which fills every visible field on each bind.
     */
    override fun c(holder: ViewHolder, itemData: ServerUserVm) {
        holder.setData(itemData)
    }

    /**
     * Inflates the row without attaching it to the parent and gives the holder the binder's
     * selection callback.
     */
    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.channel_recycle_item_mention_user, parent, false)
        return ViewHolder(view,
                onUserSelected)
    }

    class ViewHolder(view: View, private val onUserClicked: (ServerUserVm) -> Unit) :
            BaseViewHolder<ServerUserVm>(view) {

        init {
            // Hidden once per holder in init; setData never touches this view, so it stays hidden
            // across rebinds.
            itemView.findViewById<View>(R.id.ivOnlineState).visibility = View.GONE
            // The data is read when the tap happens, so a recycled row reports the user it shows
            // now; if getData() gives null, the tap does nothing.
            itemView.setOnClickListener { getData()?.let { onUserClicked.invoke(it) } }
        }

        override fun setData(itemData: ServerUserVm) {
            super.setData(itemData)
            // Exact match only: an id such as "Everyone" would fall through and load
            // itemData.avatar.
            if (itemData.id == "everyone") {
                itemView.findViewById<QMUIRadiusImageView>(R.id.ivAvatar).loadAvatar(R.drawable.channle_all_user)
            } else {
                itemView.findViewById<QMUIRadiusImageView>(R.id.ivAvatar).loadAvatar(itemData.avatar)
            }

            itemView.findViewById<TextView>(R.id.tvUserId).text = "ID:" + itemData.id
            itemView.findViewById<TextView>(R.id.tvNickname).text = itemData.username
        }
    }
}
