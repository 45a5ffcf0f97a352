/*
 * Binds Emoji items to a list: k inflates the sticker item layout into a ViewHolder that keeps the
 * click callback, c hands each item to that holder's setData, which shows the emoji's raw text,
 * and a tap on the row passes the holder's current data to the callback.
 */
package com.u17173.ark_client_android.page.channel.chat.dialog.messagebottom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Emoji
import f.f.a.c

// 表情回应Binder
class ReactionViewBinder(
    private val onItemClick: ((emoji: Emoji) -> Unit)
) : c<Emoji, ReactionViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, item: Emoji) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.channel_chat_bottom_dialog_sticker_item, parent, false)
        return ViewHolder(view, onItemClick)
    }

    inner class ViewHolder(val rootView: View, callback: ((emoji: Emoji) -> Unit)) :
        BaseViewHolder<Emoji>(rootView) {

        init {
            rootView.setOnClickListener {
                // A tap while data is null reaches no callback.
                data?.let { emoji ->
                    callback.invoke(emoji)
                }
            }
        }

        override fun setData(itemData: Emoji) {
            super.setData(itemData)
            rootView.findViewById<TextView>(R.id.tvEmoji).text = itemData.raw
        }
    }

}
