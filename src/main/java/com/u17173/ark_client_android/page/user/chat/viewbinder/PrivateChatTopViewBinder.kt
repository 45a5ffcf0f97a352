/*
 * Shows the top header of a private chat with two avatars. One avatar comes from the signed-in
 * user in the session, and the other is the avatar string passed to the binder. Each ViewHolder
 * the binder creates receives that string, and the session user is read again on each bind.
 */
package com.u17173.ark_client_android.page.user.chat.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.data.UserSession
import app.ui.image.loadAvatar
import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.PrivateChatTopMessageVm
import f.f.a.c

/**
 * 私聊顶部
 */
class PrivateChatTopViewBinder(private val avatar: String) : c<PrivateChatTopMessageVm, PrivateChatTopViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, item: PrivateChatTopMessageVm) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.private_chat_include_top, parent, false), avatar)
    }

    class ViewHolder(view: View, private val avatar: String) : BaseViewHolder<PrivateChatTopMessageVm>(view) {
        override fun setData(itemData: PrivateChatTopMessageVm) {
            super.setData(itemData)
            // With no signed-in user or no avatar on that user, an empty string is loaded.
            itemView.findViewById<QMUIRadiusImageView>(R.id.ivAvatar2).loadAvatar(UserSession.instance.getUser()?.avatar ?: "")
            itemView.findViewById<QMUIRadiusImageView>(R.id.ivAvatar1).loadAvatar(avatar)
        }
    }
}
