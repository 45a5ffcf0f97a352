/*
 * Builds UserReactionListViewModel with its service, message id and emoji id.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.MessageApi

class UserReactionListViewModelFactory(
        private val messageService: MessageApi,
        private val messageId: String,
        private val emojiId: String
): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the unchecked cast holds only when UserReactionListViewModel
        // is requested.
        return UserReactionListViewModel(messageService, messageId, emojiId) as T
    }
}
