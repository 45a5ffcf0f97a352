/*
 * Builds a PinnedMessageViewModel from the API and identifiers given to the constructor, whatever
 * class is requested, and records itself as the last factory used.
 */
package com.u17173.ark_client_android.page.channel.chat.pinned

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.remote.api.MessageApi

class PinnedMessageViewModelFactory(
	private val messageService: MessageApi,
	private val channelId: String,
	private val userAlias: String,
	private val serverId: String
) :
	ViewModelProvider.NewInstanceFactory() {

	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// instance is set only when create runs, so reading it before then throws
		// UninitializedPropertyAccessException.
		instance = this
		@Suppress("UNCHECKED_CAST")
		return PinnedMessageViewModel(messageService, channelId, userAlias, serverId) as T
	}

	companion object {
		lateinit var instance: PinnedMessageViewModelFactory
			private set
	}
}
