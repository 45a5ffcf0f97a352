/*
 * Shows one EmojiAndSticker entry as its emoji's raw text and reports clicks on that emoji to the
 * callback given at construction. The override k inflates the emoji item layout and passes the
 * callback to each new ViewHolder. The override c hands an item to that holder's setData, which
 * keeps it as data for the click listener.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.EmojiAndSticker
import f.f.a.c

class EmojiViewBinder(
    private val onEmojiClick: (Emoji) -> Unit
) : c<EmojiAndSticker, EmojiViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, item: EmojiAndSticker) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.channel_chat_emoji_item, parent, false)
        return ViewHolder(view, onEmojiClick)
    }

    class ViewHolder(private val rootView: View, callback: (Emoji) -> Unit) :
        BaseViewHolder<EmojiAndSticker>(rootView) {

        init {
            // A click does nothing if no item has been set yet, or if the item's emoji is null.
            rootView.setOnClickListener {
                data?.let {
                    it.emoji?.let { it ->
                        callback(it)
                    }
                }
            }
        }

        override fun setData(itemData: EmojiAndSticker) {
            super.setData(itemData)

            // A null emoji leaves the text view empty, so a reused row does not keep the previous
            // emoji.
            rootView.findViewById<TextView>(R.id.tvEmoji).text = itemData.emoji?.raw
        }
    }
}
