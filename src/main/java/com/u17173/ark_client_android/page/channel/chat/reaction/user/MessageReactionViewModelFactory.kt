/*
 * Lets ViewModelProvider build a MessageReactionViewModel that needs constructor arguments,
 * passing along the service and message id held by the factory.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.MessageApi

class MessageReactionViewModelFactory(
    private val messageService: MessageApi,
    private val messageId: String
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The unchecked cast returns this view model whatever modelClass is requested.
        return MessageReactionViewModel(messageService, messageId) as T
    }
}
