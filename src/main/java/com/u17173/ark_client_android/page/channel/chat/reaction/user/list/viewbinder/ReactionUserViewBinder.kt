/*
 * Shows each user who reacted as a row with avatar, username and a remove button, and reports taps
 * on that button through the callback given to the binder. The ViewHolder attaches its click
 * listener once, at construction, while setData rewrites the row for each item bound to it. The
 * button is shown only when the item's isRemoveReaction flag is set.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user.list.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.image.loadAvatar
import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ReactionUserVm
import f.f.a.c

class ReactionUserViewBinder(val callback: (ReactionUserVm) -> Unit) :
    c<ReactionUserVm, ReactionUserViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, item: ReactionUserVm) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(
            R.layout.channel_chat_recycle_item_reaction_user,
            parent,
            false
        )
        // The binder's callback goes to every holder it creates, so all rows report to the same
        // handler.
        return ViewHolder(view, callback)
    }

    class ViewHolder(val rootView: View, callback: (ReactionUserVm) -> Unit) :
        BaseViewHolder<ReactionUserVm>(rootView) {

        init {
            rootView.findViewById<QMUIRoundButton>(R.id.btRemoveReaction).setOnClickListener {
                // data is read when the button is tapped, not when the listener is attached, so a
                // recycled holder passes whatever item data then holds; if data is null, the
                // callback is not called.
                data?.apply(callback)
            }
        }

        override fun setData(itemData: ReactionUserVm) {
            super.setData(itemData)
            val ivAvatar = rootView.findViewById<ImageView>(R.id.ivAvatar)
            ivAvatar.loadAvatar(itemData.avatar)
            val tvUsername = rootView.findViewById<TextView>(R.id.tvUsername)
            tvUsername.text = itemData.username
            val btRemoveReaction = rootView.findViewById<QMUIRoundButton>(R.id.btRemoveReaction)
            // GONE rather than INVISIBLE, so rows without the button reserve no space for it.
            btRemoveReaction.visibility = if (itemData.isRemoveReaction) View.VISIBLE else View.GONE
        }
    }
}
