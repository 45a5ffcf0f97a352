/*
 * Binds one reaction chip in a message's reaction row. The owner sets the message id and the
 * reaction position on the binder, and its inner holders read them when clicked. Clicking the add
 * item posts a MessageIdRefEvent. Clicking an ordinary reaction logs an analytics event and posts
 * a MessageEmojiEvent carrying its emoji id and raw text. setData switches between an icon-only
 * look and an emoji-with-count look, and picks a selected or unselected background from
 * hasReacted.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder.child

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.events.MessageEmojiEvent
import app.chat.events.MessageIdRefEvent
import app.bus.EventBus
import app.net.Analytics
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.vm.ReactionVm

class MessageReactionChildViewBinder : ItemViewBinder<ReactionVm, MessageReactionChildViewBinder.ViewHolder>() {

    /**
     * Every holder created by this binder shares these values. Clicks are ignored while messageId
     * is empty or reactionPosition is null, and reactionPosition is otherwise only checked for
     * null here.
     */
    private var messageId: String? = null
    private var reactionPosition: Int? = null
    /**
     * Created on first use, and the same instances are assigned to every tvEmoji this binder
     * binds: a 15dp square for the add icon, and wrap-content for emoji text.
     */
    private val iconParams by lazy { LinearLayout.LayoutParams(ScreenUtil.dp2px(15f), ScreenUtil.dp2px(15f)) }
    private val wrapParams by lazy { LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) }

    fun setMessageId(messageId: String?) {
        this.messageId = messageId
    }

    fun setReactionPosition(reactionPosition: Int?) {
        this.reactionPosition = reactionPosition
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.message_reaction_child_recycle_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ReactionVm) {
        holder.setData(item)
    }

    /**
     * Declared inner so that click handlers read the binder's current messageId and
     * reactionPosition at click time.
     */
    inner class ViewHolder(val view: View) :
        BaseViewHolder<ReactionVm>(view) {

        init {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    if (TextUtils.isEmpty(messageId) || reactionPosition == null) {
                        return
                    }

                    val d = data
                    if (d != null) {
                        // "-2147483648" is the add-reaction item
                        if (d.id == "-2147483648") {
                            EventBus.get(MessageIdRefEvent::class.java).post(MessageIdRefEvent(messageId ?: ""))
                            return
                        }
                        // "2147483647" items ignore clicks
                        if (d.id == "2147483647") {
                            return
                        }

                        Analytics.trackEventWithLabel(
                            "channel_click_vote_reaction",
                            "点击 reaction",
                            mapOf("channelId" to "", "messageId" to (messageId ?: ""))
                        )

                        // The guard above ensures messageId is non-empty here, so the empty-string
                        // fallback is never used. The Emoji gets an empty first argument plus the
                        // item's emojiId and raw.
                        EventBus.get(MessageEmojiEvent::class.java).post(MessageEmojiEvent(messageId ?: "", Emoji("", d.emojiId, d.raw)))
                    }
                }
            })
        }

        override fun setData(itemData: ReactionVm) {
            super.setData(itemData)

            if (itemData.id == "-2147483648") {
                view.findViewById<TextView>(R.id.tvCount).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvEmoji).text = ""
                view.findViewById<TextView>(R.id.tvEmoji).layoutParams = iconParams
                view.findViewById<TextView>(R.id.tvEmoji).setBackgroundResource(R.drawable.message_add_reaction)
            } else {
                // Each branch resets what the other one sets (count visibility, text, layout
                // params and background), because a recycled holder can move between the add item
                // and ordinary reactions.
                view.findViewById<TextView>(R.id.tvCount).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tvCount).text = itemData.count.toString()
                view.findViewById<TextView>(R.id.tvEmoji).text = itemData.raw
                view.findViewById<TextView>(R.id.tvEmoji).layoutParams = wrapParams
                view.findViewById<TextView>(R.id.tvEmoji).setBackgroundColor(0)
            }

            // The chip background shows the selected style only when itemData.hasReacted is true,
            // and this applies to the add item as well.
            view.setBackgroundResource(
                if (itemData.hasReacted) R.drawable.chat_message_reaction_selected_bg
                else R.drawable.chat_message_reaction_unselect_bg
            )
        }
    }
}
