/*
 * Binds the system welcome item in the message list. onCreateViewHolder inflates the shared
 * message_item frame and points its vsMessage stub at the welcome layout before the holder is
 * built. onBindViewHolder copies the adapter's selection state into the holder, and setData then
 * fills in the welcome text.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import app.message.rule.MessageViewHolderShowRule
import com.drakeet.multitype.ItemViewBinder
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.SystemRemindVm

/**
 * The system's welcome to a member who joined the server.
 */
class MessageSystemWelcomeViewBinder(val messageViewHolderShowRule: MessageViewHolderShowRule) :
    ItemViewBinder<SystemRemindVm, MessageSystemWelcomeViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: SystemRemindVm) {
        (adapter as? MultipleSelectAdapter)?.let {
            // Set only when the adapter is a MultipleSelectAdapter; otherwise the holder keeps
            // whatever values it already had.
            holder.selectMode = it.selectMode
            holder.selectedMessages = it.selectedArray
        }
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflater.inflate(R.layout.message_item, parent, false).also {
            // A ViewStub takes its layoutResource only before it inflates, so it is set here,
            // before the holder exists.
            it.findViewById<ViewStub>(R.id.vsMessage).layoutResource = R.layout.message_item_welcome
        }.let {
            ViewHolder(it, messageViewHolderShowRule)
        }
    }

    class ViewHolder(view: View, messageViewHolderShowRule: MessageViewHolderShowRule) :
        BaseMessageViewHolder<SystemRemindVm>(view, messageViewHolderShowRule) {

        override fun setData(itemData: SystemRemindVm) {
            super.setData(itemData)
            // If the stub has not been inflated, or has no tvWelcome, the text is skipped.
            inflatedMessageView?.findViewById<TextView>(R.id.tvWelcome)?.text = itemData.welcomeText
        }
    }
}
