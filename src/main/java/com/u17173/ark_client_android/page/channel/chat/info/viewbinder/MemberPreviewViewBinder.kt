/*
 * Renders a ServerUser as a member preview item. The binder inflates the item layout and passes
 * each item to ViewHolder.setData, which fills in the avatar and the name. A click on the row
 * sends the holder's current data to the callback given to the binder.
 */
package com.u17173.ark_client_android.page.channel.chat.info.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.image.loadAvatar
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.ServerUser
import f.f.a.c

class MemberPreviewViewBinder(private val onMemberClick: (ServerUser) -> Unit) :
    c<ServerUser, MemberPreviewViewBinder.ViewHolder>() {
    override fun c(holder: ViewHolder, item: ServerUser) = holder.setData(item)

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView =
            inflater.inflate(R.layout.channel_recycle_item_member_preview, parent, false)
        return ViewHolder(itemView, onMemberClick)
    }


    class ViewHolder(private val rootView: View, onMemberClick: (ServerUser) -> Unit) :
        BaseViewHolder<ServerUser>(rootView) {

        init {
            rootView.setOnClickListener {
                // The callback runs only when the holder's data is non-null.
                data?.let(onMemberClick)
            }
        }

        override fun setData(itemData: ServerUser) {
            super.setData(itemData)

            // An id of Int.MIN_VALUE marks the "more members" entry
            if (itemData.id == Int.MIN_VALUE.toString()) {
                rootView.findViewById<ImageView>(R.id.ivAvatar).loadAvatar(R.drawable.channel_info_member_more)
            } else {
                rootView.findViewById<ImageView>(R.id.ivAvatar)
                    .loadAvatar(itemData.avatar)
            }
            // A non-null alias wins over the username. The fallback applies only when alias is
            // null, so an empty alias still shows as an empty name.
            rootView.findViewById<TextView>(R.id.tvUsername).text =
                itemData.alias ?: itemData.username

        }
    }
}
