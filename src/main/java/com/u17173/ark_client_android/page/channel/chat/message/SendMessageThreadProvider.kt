/*
 * Creates a new HandlerThread named sendMessageThread; it is returned unstarted, so the caller
 * must start it before its looper is used.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import android.os.HandlerThread

internal object SendMessageThreadProvider : Function0<HandlerThread> {

    override fun invoke(): HandlerThread {
        return HandlerThread("sendMessageThread")
    }
}
