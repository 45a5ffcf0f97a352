/*
 * Shows file messages (FileVm) as rows in a multitype list. onCreateViewHolder inflates the shared
 * message_item row and points its ViewStub at the file layout before building the holder. A full
 * bind sets the data and copies the selection state when the adapter is a MultipleSelectAdapter. A
 * bind with payloads refreshes only message state, reactions or highlight. Tapping the file body
 * opens the download route, but only when filename, url and id are all non-empty.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import app.util.SizeFormatter
import app.message.rule.MessageViewHolderShowRule
import app.navigation.page.ChannelDownloadRoute

import com.drakeet.multitype.ItemViewBinder
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.FileVm

open class MessageFileViewBinder(private val messageViewHolderShowRule: MessageViewHolderShowRule) : ItemViewBinder<FileVm, MessageFileViewBinder.ViewHolder>() {

    /**
     * Selection state is copied on each full bind, so a recycled holder follows the adapter's
     * current mode and selection.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: FileVm) {
        holder.setData(item)
        // 多选
        (adapter as? MultipleSelectAdapter)?.let { adapter ->
            holder.selectMode = adapter.selectMode
            holder.selectedMessages = adapter.selectedArray
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FileVm, payloads: List<Any>) {
        // An empty payload list means a full rebind. Otherwise each payload is dispatched by type:
        // an Int is a message state, and the two placeholder types refresh reactions or highlight.
        // Any other type is ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            payloads.forEach { payload ->
                if (payload is Int) {
                    holder.updateMessageState(payload)
                } else if (payload is BaseMessageViewHolder.ReservedPlaceholder) {
                    holder.bindReactions(item.reactions, item.id)
                } else if (payload is BaseMessageViewHolder.ReservedPlaceholderAlt) {
                    holder.showHighlight(item.highlight)
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val rootView = inflater.inflate(R.layout.message_item, parent, false)
        val vsMessage =  rootView.findViewById<ViewStub>(R.id.vsMessage)
        // The stub's layout must be chosen before the stub is inflated; it is set here, before the
        // holder is constructed.
        vsMessage.layoutResource = R.layout.message_item_file
        return ViewHolder(rootView, messageViewHolderShowRule = messageViewHolderShowRule)
    }

    class ViewHolder(view: View, messageViewHolderShowRule: MessageViewHolderShowRule) : BaseMessageViewHolder<FileVm>(view, messageViewHolderShowRule) {

        /**
         * Keeps the whole row, because messageStateView is looked up from the row rather than from
         * the inflated file body.
         */
        private val rootView2: View = view

        init {
            inflatedMessageView?.let {
                // The listener is attached once, but it reads data at click time, so it always
                // acts on the item currently bound to the holder.
                it.setOnClickListener { view ->
                    val itemData = data
                    if (itemData != null && !TextUtils.isEmpty(itemData.filename)
                        && !TextUtils.isEmpty(itemData.url) && !TextUtils.isEmpty(itemData.id)) {
                        ChannelDownloadRoute.navigate(itemData.filename ?: "", itemData.size, itemData.url
                                ?: "", itemData.id)
                    }
                }
            }
        }

        override fun resendFailedMessage() {
            super.resendFailedMessage()
            getData()?.let {
                // 只读取状态，不做其他处理
                it.state
            }
        }

        override fun updateMessageState(messageState: Int) {
            super.updateMessageState(messageState)
            // State 0 replaces the state icon with the file-sending loading drawable. Other states
            // keep whatever the base class set.
            if (messageState == 0) {
                rootView2.findViewById<ImageView>(R.id.messageStateView).setBackgroundResource(R.drawable.message_send_file_loading)
            }
        }

        override fun setData(itemData: FileVm) {
            super.setData(itemData)
            // Both lookups use safe calls, so if the file body or a view is absent, that text is
            // left unchanged.
            inflatedMessageView?.findViewById<TextView>(R.id.tvSize)?.let {
                it.text = SizeFormatter.format(itemData.size)
            }
            inflatedMessageView?.findViewById<TextView>(R.id.ivShow)?.let {
                it.text = itemData.filename
            }
        }
    }
}
