/*
 * Acts as a zero-argument factory that returns a new DefaultSender on every call.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import common.base.data.chat.message.handling.send.DefaultSender

internal object DefaultSenderProvider : Function0<DefaultSender> {

    override fun invoke(): DefaultSender {
        return DefaultSender()
    }
}
