/*
 * Handles messages from the send-thread Handler: each one carrying a SendPendingMessage starts a
 * retry in the view model's coroutine scope.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import android.os.Handler
import android.os.Message
import androidx.lifecycle.viewModelScope
import com.u17173.ark_data.vm.SendPendingMessage
import kotlinx.coroutines.launch

internal class SendPendingMessageCallback(
    private val provider: MessageHandlerProvider
) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        // Any other payload returns false, so the Handler falls back to its own handleMessage.
        val vm = msg.obj as? SendPendingMessage ?: return false
        // viewModelScope ties the retry to the view model, cancelling it when the view model is
        // cleared.
        provider.model.viewModelScope.launch {
            RetrySendPendingCoroutine(provider.model, vm).run()
        }
        return true
    }
}
