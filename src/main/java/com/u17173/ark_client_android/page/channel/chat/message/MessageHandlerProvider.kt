/*
 * Builds a Handler on the view model's send thread whose messages go to
 * SendPendingMessageCallback; sendThread must already be started so its looper exists.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import android.os.Handler

internal class MessageHandlerProvider(
    val model: BaseChatMessageViewModel
) : Function0<Handler> {

    override fun invoke(): Handler {
        return Handler(model.sendThread.looper, SendPendingMessageCallback(this))
    }
}
