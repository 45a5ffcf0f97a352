package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.model.SendMessageParams
import com.u17173.ark_data.vm.MessageVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseChatMessageViewModel {

    private suspend fun sendMessageCoroutine(params: SendMessageParams) {
        // Runs sendMessage on the IO dispatcher; the caller resumes on its own context once it
        // returns.
        withContext(Dispatchers.IO) {
            sendMessage(params)
        }
    }

    private fun addMessageCoroutine(vm: MessageVm) {
        getMessages().add(vm)
        notifyMessageAdded(vm, 0)
    }

}
