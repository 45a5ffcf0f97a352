package com.u17173.ark_client_android.page.user.mine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.image.loadAvatar
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.PrivateChatVm
import f.f.a.c

/**
 * A row of the private chat list: the other user's avatar and name, the latest message and the unread count. A tap
 * hands the chat to onChatClick. Bound with an UnreadPayload, only the unread count is redrawn.
 */
class PrivateChatItemViewBinder(private val onChatClick: (PrivateChatVm) -> Unit) :
    c<PrivateChatVm, PrivateChatItemViewBinder.ViewHolder>() {

    /** The payload of a change to the unread count alone. */
    class UnreadPayload

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.user_recycle_item_private_chat, parent, false))
    }

    override fun c(holder: ViewHolder, item: PrivateChatVm) {
        holder.setData(item)
        holder.itemView.setOnClickListener { onChatClick(item) }
    }

    override fun d(holder: ViewHolder, item: PrivateChatVm, payloads: List<Any>) {
        if (payloads.isNotEmpty() && payloads.all { it is UnreadPayload }) {
            holder.showUnread(item.unreadChatMessageCount)
        } else {
            c(holder, item)
        }
    }

    class ViewHolder(view: View) : BaseViewHolder<PrivateChatVm>(view) {
        override fun setData(itemData: PrivateChatVm) {
            super.setData(itemData)
            itemView.findViewById<QMUIRadiusImageView>(R.id.ivAvatar).loadAvatar(itemData.avatar)
            itemView.findViewById<TextView>(R.id.tvUsername).text = itemData.username
            itemView.findViewById<TextView>(R.id.tvLatestMessage).text = itemData.latestMessageContent ?: ""
            showUnread(itemData.unreadChatMessageCount)
        }

        /** The badge shows the count up to 99, "99+" above, and hides at 0. */
        fun showUnread(count: Int) {
            itemView.findViewById<TextView>(R.id.tvUnreadCount).apply {
                visibility = if (count > 0) View.VISIBLE else View.GONE
                text = if (count > 99) "99+" else count.toString()
            }
        }
    }
}
