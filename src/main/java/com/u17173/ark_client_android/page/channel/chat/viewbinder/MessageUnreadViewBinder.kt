/*
 * Binds the unread marker to its own plain layout. It has no message frame or ViewStub and copies
 * no selection state, unlike the message binders.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.message.rule.MessageViewHolderShowRule
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.UnReadMessageVm

/**
 * The "new messages below" line under the last message read.
 */
class MessageUnreadViewBinder(val messageViewHolderShowRule: MessageViewHolderShowRule) :
    ItemViewBinder<UnReadMessageVm, MessageUnreadViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: UnReadMessageVm) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.message_item_unread, parent, false))
    }

    class ViewHolder(view: View) : BaseViewHolder<UnReadMessageVm>(view)
}
