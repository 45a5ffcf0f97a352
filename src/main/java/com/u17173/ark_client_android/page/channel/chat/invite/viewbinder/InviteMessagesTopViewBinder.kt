/*
 * Shows the server header of an invite message. The binder inflates the top-item layout, and
 * ViewHolder.setData loads the server icon and fills in the server title and the channel line.
 */
package com.u17173.ark_client_android.page.channel.chat.invite.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.image.loadImage
import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.InviteServerVm
import f.f.a.c

class InviteMessagesTopViewBinder :
    c<InviteServerVm, InviteMessagesTopViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, item: InviteServerVm) = holder.setData(item)

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView =
            inflater.inflate(R.layout.chat_recycle_item_invite_message_top, parent, false)

        return ViewHolder(itemView)
    }

    class ViewHolder(private val rootView: View) :
        BaseViewHolder<InviteServerVm>(rootView) {
        override fun setData(itemData: InviteServerVm) {
            super.setData(itemData)
            rootView.findViewById<QMUIRadiusImageView>(R.id.ivServerIcon).loadImage(itemData.serverIcon)
            rootView.findViewById<TextView>(R.id.tvServerTitle).text = itemData.serverTitle
            // The channel title and member count share one line. For example, channelTitle
            // "general" and memberCount 12 give "#general   |   12人正在群聊", and the spaces around
            // the bar are literal.
            rootView.findViewById<TextView>(R.id.tvChannelTitle).text =
                "#${itemData.channelTitle}   |   ${itemData.memberCount}人正在群聊"
        }
    }
}
