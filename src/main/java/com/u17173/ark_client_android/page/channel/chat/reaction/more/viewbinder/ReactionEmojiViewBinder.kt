/*
 * Binds Emoji items into list rows. k inflates the row layout and builds a ViewHolder that carries
 * the click callback, and c pushes each item into its holder. A tap on the row's text view then
 * hands the holder's current Emoji to the callback.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.more.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Emoji
import f.f.a.c

class ReactionEmojiViewBinder(
    private val callback: (Emoji) -> Unit
) : c<Emoji, ReactionEmojiViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, item: Emoji) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.chat_recycle_item_reaction_emoji, parent, false)
        return ViewHolder(view, callback)
    }


    class ViewHolder(val view: View, callback: (Emoji) -> Unit) : BaseViewHolder<Emoji>(view) {

        init {
            // The listener is attached once, when the holder is created, and reads getData() at
            // click time instead of capturing an item. If no data has been set yet, the tap does
            // nothing.
            view.findViewById<TextView>(R.id.tvEmoji).setOnClickListener { getData()?.let(callback) }
        }

        override fun setData(itemData: Emoji) {
            super.setData(itemData)

            view.findViewById<TextView>(R.id.tvEmoji).apply {
                text = itemData.raw
            }
        }
    }
}
