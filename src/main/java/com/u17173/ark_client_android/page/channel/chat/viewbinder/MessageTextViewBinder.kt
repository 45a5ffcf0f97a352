package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import app.message.embed.InviteEmbedHolder
import app.message.embed.NormalEmbedHolder
import app.message.rule.MessageViewHolderShowRule
import com.drakeet.multitype.ItemViewBinder
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.EmbedsVm
import com.u17173.ark_data.vm.TextVm

/**
 * A text message: its rendered markdown (mentions, links, quotes, the edited label) and the previews of its links.
 */
open class MessageTextViewBinder(val messageViewHolderShowRule: MessageViewHolderShowRule) :
    ItemViewBinder<TextVm, MessageTextViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: TextVm) {
        holder.setData(item)
    }

    /**
     * Empty payloads mean a full rebind. Int updates the message state, the two placeholder types refresh reactions
     * or highlight, and EmbedsPayload rebinds the text and link previews (an edit or a parsed link).
     */
    override fun onBindViewHolder(holder: ViewHolder, item: TextVm, payloads: List<Any>) {
        (adapter as? MultipleSelectAdapter)?.let {
            holder.selectMode = it.selectMode
            holder.selectedMessages = it.selectedArray
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            payloads.forEach {
                when (it) {
                    is Int -> holder.updateMessageState(it)
                    is BaseMessageViewHolder.ReservedPlaceholder -> holder.bindReactions(item.reactions, item.id)
                    is BaseMessageViewHolder.ReservedPlaceholderAlt -> holder.showHighlight(item.highlight)
                    is EmbedsPayload -> {
                        holder.bindContent(item)
                        holder.bindEmbeds(item.embeds)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflater.inflate(R.layout.message_item, parent, false).also {
            it.findViewById<ViewStub>(R.id.vsMessage).layoutResource = R.layout.message_item_text
        }.let {
            ViewHolder(it, messageViewHolderShowRule)
        }
    }

    class ViewHolder(private val view: View, messageViewHolderShowRule: MessageViewHolderShowRule) :
        BaseMessageViewHolder<TextVm>(view, messageViewHolderShowRule) {

        private val tvContent: QMUISpanTouchFixTextView? by lazy {
            inflatedMessageView?.findViewById<QMUISpanTouchFixTextView>(R.id.tvContent)
        }

        private val llEmbeds: LinearLayout? by lazy {
            inflatedMessageView?.findViewById<LinearLayout>(R.id.llEmbeds)
        }

        init {
            tvContent?.setOnLongClickListener {
                // the long press on the text is the whole message's
                data?.pos = adapterPosition
                view.performLongClick()
            }
        }

        override fun setData(itemData: TextVm) {
            super.setData(itemData)
            bindContent(itemData)
            bindEmbeds(itemData.embeds)
        }

        fun bindContent(itemData: TextVm) {
            tvContent?.text = itemData.getRenderContent()
            // mentions and links are clickable spans
            tvContent?.setMovementMethodDefault()
        }

        /**
         * One preview a link, built anew on every bind: an invite link shows its server, any other link its page.
         */
        fun bindEmbeds(embeds: List<EmbedsVm>?) {
            val container = llEmbeds ?: return
            container.removeAllViews()
            container.visibility = if (embeds.isNullOrEmpty()) View.GONE else View.VISIBLE
            embeds?.forEach { embed ->
                embed.invite?.let {
                    container.addView(InviteEmbedHolder(view.context, container).also { holder -> holder.bind(it) }.view)
                }
                embed.normal?.let {
                    container.addView(NormalEmbedHolder(view.context, container).also { holder -> holder.bind(it) }.view)
                }
            }
        }
    }

    /**
     * The text or the link previews of the message changed.
     */
    class EmbedsPayload
}
