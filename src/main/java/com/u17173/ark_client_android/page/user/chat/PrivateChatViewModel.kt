package com.u17173.ark_client_android.page.user.chat

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.net.launchSafely
import app.db.MessageFileDao
import app.remote.api.MessageApi
import app.remote.api.UploadSource
import app.remote.api.UserService
import app.channel.mapper.MessageMapper
import chat.socket.SocketManager
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.u17173.ark_client_android.page.channel.chat.message.BaseChatMessageViewModel
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.PrivateChatVm
import com.u17173.ark_data.vm.TextVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Chat with a single user. channelId may start empty and is filled in on the first load.
 */
class PrivateChatViewModel(
    private val messageService: MessageApi,
    private val uploadService: UploadSource,
    private val messageFileDao: MessageFileDao,
    private val userService: UserService,
    override var aroundId: String,
    override var channelId: String,
    private val userId: String
) : BaseChatMessageViewModel(messageService, uploadService, messageFileDao, aroundId, channelId, 0, "") {

    val chatService by lazy {
        SocketManager.chatChannel
    }

    val privateChat = MutableLiveData<PrivateChatVm>()

    override suspend fun handlePage(pageVm: Page<Message>?, loadDataType: Int) {
        // A page with no `after` cursor gets the sentinel message "private_chat_top_id" appended
        // to a copy of its data. A null page passes through unchanged.
        if (pageVm?.metadata?.after == null) {
            pageVm?.data = pageVm?.data?.toMutableList()?.also {
                it.add(
                    Message("private_chat_top_id", "")
                )
            }
        }

        super.handlePage(pageVm, loadDataType)
    }

    override fun onCleared() {
        super.onCleared()
        // This undoes the three subscriptions made in onStart. Nothing happens if no chat channel
        // was available.
        chatService?.let {
            it.unsubscribeEmbeds()
            it.unsubscribeMessageUpdates()
            it.unsubscribeNewMessages()
        }
    }

    override fun onLoadData() {
        // An empty channelId is resolved from userId first. channelId must be set before
        // super.onLoadData(), so the base loads the resolved channel. On failure nothing is loaded
        // and no state changes.
        if (TextUtils.isEmpty(channelId)) {
            launchSafely(this, Dispatchers.IO, {
                val privateChat = messageService.getPrivateChat(userId)
                this@PrivateChatViewModel.privateChat.postValue(privateChat)
                this@PrivateChatViewModel.channelId = privateChat.id
                // This caches the channelId just assigned, not the empty one.
                CacheProvider.getInstance().globalCache.put("private_open_chat_channel_id", channelId)
                super.onLoadData()
            }, {

            })
        } else {
            CacheProvider.getInstance().globalCache.put("private_open_chat_channel_id", channelId)
            super.onLoadData()
        }
    }

    override fun onStart() {
        super.onStart()
        observeNewMessages()
        observeEmbeds()
        observeMessageChanges()
    }

    fun observeNewMessages() {
        chatService?.onNewMessage { message ->
            if (message.channel?.id != channelId) {
                return@onNewMessage
            }

            // The last loaded message decides how the new one is grouped
            val lastCreateTime = messages.lastOrNull()?.time?.createTime ?: 0L
            // An empty id is used when the list is empty.
            val lastUserId = messages.lastOrNull()?.user?.avatarVm?.userId ?: ""
            val messageVm = MessageMapper.toMessageVm(message, lastCreateTime, lastUserId)
            if (messageVm is TextVm) {
                messageRenderer.renderMessage(messageVm)
            } else if (messageVm is ImageVm) {
                messageVm.previewImageInfo?.let {
                    previewImages.add(it)
                }
            }

            // messageList and LiveData values are changed only on Main.
            viewModelScope.launch(Dispatchers.Main) {
                // With `before` null, the new message is appended and shown at once. Otherwise it
                // is only counted, and the first counted message (count null or 0) becomes the
                // unread anchor.
                if (paging.before == null) {
                    messages.add(messageVm)
                    // pos is the index just filled, e.g. size 5 after add gives pos 4.
                    messageVm.pos = messages.size - 1
                    newMessageLiveData.value = messageVm
                } else if (unreadCountLiveData.value != null) {
                    if (unreadCountLiveData.value == 0) {
                        setFirstNewMessageId(messageVm.id)
                    }
                } else {
                    setFirstNewMessageId(messageVm.id)
                }
                // The count increases in every branch, including when the message was appended.
                unreadCountLiveData.value = (unreadCountLiveData.value ?: 0) + 1
            }
        }
    }

    fun observeEmbeds() {
        chatService?.onEmbedsUpdate { embeds, messageId ->
            viewModelScope.launch(Dispatchers.IO) {
                findMessage(messageId)?.let {
                    if (it is TextVm) {
                        it.embeds = embeds
                        updateView(it, 2)
                    }
                }
            }
        }
    }

    fun observeMessageChanges() {
        chatService?.onMessageUpdate { channelId, id ->
            if (channelId != channelId) {
                return@onMessageUpdate
            }

            viewModelScope.launch(Dispatchers.IO) {
                val message = findMessage(id)
                if (message != null) {
                    prepareMessage(message)

                    when (message) {
                        is FileVm -> {
                            releaseFile(id)
                        }
                        is ImageVm -> {
                            releaseImage(message.id)
                        }
                        else -> {
                        }
                    }
                } else {
                    // 不处理 message == null 的情况
                    return@launch
                }
            }
        }
    }

    fun blockUser() {
        launchSafely(this, Dispatchers.IO, {
            userService.requestPasswordToken(userId)
            // loadingState turns true only after the call returns and false if it throws.
            loadingState.postValue(true)
        }, {
            loadingState.postValue(false)
        })
    }

    fun unblockUser() {
        launchSafely(this, Dispatchers.IO, {
            userService.getCaptcha(userId)
            loadingState.postValue(true)
        }, {
            loadingState.postValue(false)
        })
    }

    class PrivateChatViewModelFactory(
        private val messageService: MessageApi,
        private val uploadService: UploadSource,
        private val userService: UserService,
        private val messageFileDao: MessageFileDao,
        private var aroundId: String,
        private var channelId: String,
        private val userId: String
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The factory holds userService before messageFileDao. The arguments are reordered to
            // the constructor's order here.
            return PrivateChatViewModel(
                messageService,
                uploadService,
                messageFileDao,
                userService,
                aroundId,
                channelId,
                userId
            ) as T
        }
    }

}
