/*
 * Renders the system notice that a user pinned a message; the text embeds the pinner's alias taken
 * through user and avatarVm. When pinnedMessageId is present, the last two characters get a span
 * whose override posts a MessageIdArg through a.b(...). Only the full bind is overridden, so
 * selection state is copied from the adapter on every bind.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.chat.events.MessageIdArg
import app.message.rule.MessageViewHolderShowRule
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.PinnedVm
import f.m.a.a
import f.u.a.k.b

class MessageSystemPinnedViewBinder(val messageViewHolderShowRule:MessageViewHolderShowRule) :
    ItemViewBinder<PinnedVm, MessageSystemPinnedViewBinder.ViewHolder>() {

    /**
     * There is no payload overload here, so every bind, partial or not, ends in a full setData.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: PinnedVm) {
        (adapter as? MultipleSelectAdapter)?.let {
            holder.selectMode = it.selectMode
            holder.selectedMessages = it.selectedArray
        }
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflater.inflate(R.layout.message_item, parent, false).also {
            it.findViewById<ViewStub>(R.id.vsMessage).layoutResource = R.layout.message_item_pinned
        }.let {
            ViewHolder(it, messageViewHolderShowRule)
        }
    }

    class ViewHolder(view: View, messageViewHolderShowRule:MessageViewHolderShowRule) : BaseMessageViewHolder<PinnedVm>(view, messageViewHolderShowRule) {

        /**
         * One span object per holder, made on first use and reused across rebinds; it reads data
         * when its override runs, so it posts the id of the currently bound item, or an empty
         * string when that id is null.
         */
        private val clickSpan by lazy {
            object :
                b(
                    ResourcesUtil.getColor(R.color.link_color), ResourcesUtil.getColor(R.color.link_color),
                    0, 0
                ) {
                override fun j(view: View?) {
                    data?.apply {
                        a.b(MessageIdArg::class.java)
                            .post(MessageIdArg(pinnedMessageId ?: ""))
                    }
                }
            }
        }

        override fun setData(itemData: PinnedVm) {
            super.setData(itemData)
            // A fresh SpannableString is built on every bind, so a span from an earlier item never
            // carries over to the next one.
            val spanText = lazy {
                SpannableString("${itemData.user?.avatarVm?.alias}置顶了一条消息, 点击查看")

            }
            // the last two characters act as the clickable link
            if (!TextUtils.isEmpty(itemData.pinnedMessageId))
                // With a text of length N, the span covers indices N-2 to N, the final two
                // characters.
                spanText.value.setSpan(
                    clickSpan, spanText.value.length - 2, spanText.value.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
           containerView?.findViewById<QMUISpanTouchFixTextView>(R.id.tvPinned)?.run { text = spanText.value  }
            // This is called after the text is set, on every bind.
            containerView?.findViewById<QMUISpanTouchFixTextView>(R.id.tvPinned)?.setMovementMethodDefault()
        }
    }
}
