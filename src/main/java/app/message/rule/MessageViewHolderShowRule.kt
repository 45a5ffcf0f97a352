/*
 * Bundles settings for showing a channel's messages: the user view holder class, the click
 * listener, the last unread id and the unread count.
 */
package app.message.rule

import app.channel.chat.user.viewholder.UserMessageViewHolder
import app.message.click.MessageClickListener

data class MessageViewHolderShowRule(
        var userViewHolderType: Class<out UserMessageViewHolder>,
        val messageViewClickListener: MessageClickListener,
        var channelId: String,
        var lastUnReadId: String,
        var unReadSize: Int
)
