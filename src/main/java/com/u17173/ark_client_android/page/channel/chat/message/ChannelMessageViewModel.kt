/*
 * Keeps one channel's chat list in step with the server: the inherited page loading fills the
 * shared `messages` list, and socket callbacks then append, re-render, free or remove entries in
 * that same list. `onStart` has to run first, because it loads the first page, binds the four
 * socket listeners and starts `sendThread`. `onCleared` unbinds exactly those listeners and passes
 * `queue` to `SendMessageWorker`. `aroundId` is the anchor for every reload: `locateMessage` and
 * `locatePinnedMessage` set it before asking for a page around a message.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import android.text.TextUtils
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.launchSafely
import app.chat.send.SendMessageWorker
import app.util.DebugLog
import app.util.ToastUtils
import app.data.UserSession
import app.db.MessageFileDao
import app.channel.mapper.MessageMapper
import app.remote.api.MessageApi
import app.remote.api.UploadSource
import chat.socket.ServerChannel
import chat.socket.SocketManager
import com.syvonia.imsocket.IMessageCallback
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.TextVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

class ChannelMessageViewModel(
    private val messageService: MessageApi,
    private val uploadService: UploadSource,
    override val channelId: String,
    override var aroundId: String,
    private val messageFileDao: MessageFileDao,
    private val serverId: String,
    latestUnreadId: String,
    unreadSize: Int
) :
    BaseChatMessageViewModel(
        messageService,
        uploadService,
        messageFileDao,
        aroundId,
        channelId,
        unreadSize,
        latestUnreadId
    ) {

    // <item Position, action>
    val positionLiveData = MutableLiveData<Pair<Int, Int>>()

    /**
     * `SocketManager.serverChannel` is read once, on first use. If it is null then, no listener is
     * ever bound and every `off…` call in `onCleared` is skipped.
     */
    private val client: ServerChannel? by lazy {
        SocketManager.serverChannel
    }

    // What this chat bound on its server's socket topic: it takes down only these, other chats of the server keep theirs.
    private var newMessageListener: IMessageCallback? = null
    private var parseUrlListener: IMessageCallback? = null
    private var deleteMessageListener: IMessageCallback? = null
    private var deleteMessagesListener: IMessageCallback? = null

    /**
     * 批量删除消息
     *
     * @param messages 已选消息
     * @param deleteForAll 是否全部删除
     */
    fun deleteMessages(messages: SparseArray<MessageVm>, deleteForAll: Boolean) {
        // Sorting the selection runs on `Dispatchers.Default`, and the list edits are switched to
        // Main. `loadingState` is reset on both the empty path and the success path.
        launchSafely(
            dispatcher = Dispatchers.Default,
            block = {
                val deleteMessageIds: MutableList<String> = mutableListOf()
                for (index in 0 until messages.size()) {
                    // `SparseArray` keys are the message ids as ints; they are kept as strings to
                    // match `MessageVm.id` and turned back into ints for the API.
                    val key = messages.keyAt(index).toString()
                    val value = messages.valueAt(index)
                    // Without `deleteForAll`, only messages whose author is the signed-in user are
                    // kept. For example, keys 5 (own) and 7 (someone else's) give `["5"]`.
                    if (!deleteForAll) {
                        if (UserSession.isCurrentUser(value.user?.avatarVm?.userId)) {
                            deleteMessageIds.add(key)
                        }
                    } else {
                        deleteMessageIds.add(key)
                    }
                }
                if (deleteMessageIds.isEmpty()) {
                    // Here no selected message passed the ownership check, so nothing is sent to
                    // the server.
                    withContext(Dispatchers.Main) {
                        ToastUtils.showMessage("没有权限删除消息")
                        loadingState.value = false
                    }
                    return@launchSafely
                }
                messageService.deleteMessages(channelId, deleteMessageIds.map {
                    it.toInt()
                })
                withContext(Dispatchers.Main) {
                    // The local list changes only after `deleteMessages` returns, so a request
                    // that throws leaves the list untouched.
                    removeDeletedMessages(deleteMessageIds)
                }
                loadingState.postValue(false)
            })
    }

    override fun onCleared() {
        client?.offParseUrl(serverId, parseUrlListener)
        client?.offNewMessage(serverId, newMessageListener)
        client?.offDeleteMessage(serverId, deleteMessageListener)
        client?.offDeleteMessages(serverId, deleteMessagesListener)
        DebugLog.log("BaseChatMessageViewModel", "onCleared")
        // Whatever is still in `queue` is handed to `SendMessageWorker` before the base class
        // tears down.
        SendMessageWorker.enqueue(queue, channelId)
        super.onCleared()
    }

    override fun onStart() {
        onLoadData()
        observeNewMessages()
        observeEmbedsUpdates()
        observeMessageUpdates()
        observeDeletedMessages()
        // `sendThread` is started after the listeners are bound, and only here, so `onStart` is
        // meant to run once per instance.
        sendThread.start()
    }

    /**
     * 定位消息
     */
    fun locateMessage(messageId: String, callback: (messageVm: MessageVm) -> Unit) {
        if (TextUtils.isEmpty(messageId)) {
            return
        }
        // `aroundId` is set before the search, so the fallback `loadAroundMessages` fetches the
        // page around this message.
        aroundId = messageId
        viewModelScope.launch(Dispatchers.Default) {
            val findMessage = findMessage(messageId)
            if (findMessage != null) {
                withContext(Dispatchers.Main) {
                    callback.invoke(findMessage)
                }
            } else {
                // 没有找到消息 再次去加载
                loadAroundMessages()
            }
        }
    }

    /**
     * 加载消息
     */
    suspend fun loadAroundMessages() {
        // A failed fetch still calls `handlePage` with null, after posting view state 3, so the
        // page handling runs on both paths.
        try {
            val data: Page<Message>
            // An empty anchor loads the channel's default page; otherwise the server is asked for
            // the messages around `aroundId`.
            if (TextUtils.isEmpty(aroundId)) {
                data = messageService.getAllMessages(channelId)
            } else {
                data = messageService.getAllMessages(
                    channelId,
                    aroundAt = aroundId
                )
            }
            handlePage(data, 0)
        } catch (e: Exception) {
            ErrorReporter.report(e)
            viewState.postValue(3)
            handlePage(null, 0)
        }
    }

    /**
     * Removes the deleted messages and releases their files and preview images. Runs on the main
     * thread, where the list is read.
     */
    private suspend fun removeDeletedMessages(deleteMessageIds: List<String>) {
        // 移除消息
        removeMessages(deleteMessageIds)
        // 移除文件
        deleteMessageIds.forEach {
            // Each id is checked against the entire list, and every match has its file or preview
            // image released before it is removed through the iterator.
            val message = messages.iterator()
            while (message.hasNext()) {
                val m = message.next()
                if (m.id == it) {
                    if (m is FileVm) {
                        releaseFile(it)
                    } else if (m is ImageVm) {
                        releaseImage(it)
                    }
                    message.remove()
                }
            }
        }
    }

    /**
     * This must run before the entries are removed, since it needs the deleted message's index and
     * its next neighbour.
     */
    private fun removeMessages(deleteMessageIds: List<String>) {
        deleteMessageIds.forEach {
            messages.forEachIndexed { index, messageVm ->
                if (messageVm.id == it) {
                    val nextMessage: MessageVm? =
                        if (index < messages.size - 1) {
                            messages[index + 1]
                        } else {
                            null
                        }
                    // If the deleted message starts a group and the next one continues it, the
                    // next one becomes the group head. It takes the deleted message's position and
                    // shows its user again.
                    if (nextMessage != null && nextMessage.continuous && !messageVm.continuous) {
                        nextMessage.pos = index
                        nextMessage.continuous = false
                        if (nextMessage.user != null) {
                            nextMessage.user?.showUser = true
                        }
                    }
                }
            }
        }
    }

    /**
     * 监听删除消息
     */
    private fun observeDeletedMessages() {
        // Deletions in other channels are ignored. Deletions by the current user are skipped too,
        // because `deleteMessages` already removed them locally.
        deleteMessagesListener = client?.onDeleteMessages(serverId) { messageIds, userId, channelId ->
            if (channelId != this.channelId) {
                return@onDeleteMessages
            }
            if (userId == UserSession.userId) {
                return@onDeleteMessages
            }
            viewModelScope.launch(Dispatchers.Main) {
                removeDeletedMessages(messageIds.toList())
                // `min(0, size - 1)` is 0 while any message is left and -1 when the list is empty,
                // for example size 5 gives 0 and size 0 gives -1.
                positionLiveData.postValue(
                    Pair<Int, Int>(-1, min(0, messages.size - 1))
                )
            }
        }
    }

    /**
     * 监听新消息
     */
    private fun observeNewMessages() {
        newMessageListener = client?.onNewMessage(serverId) { message: Message ->
            if (message.channel?.id != channelId) {
                return@onNewMessage
            }
            // The mapper gets the creation time and author of the current last message; an empty
            // list gives 0 and an empty author.
            val preTime = messages.lastOrNull()?.time?.createTime ?: 0L
            val preUserId = messages.lastOrNull()?.user?.avatarVm?.userId ?: ""
            val messageVm = MessageMapper.toMessageVm(message, preTime, preUserId)
            // Text messages and image previews are registered at once, on the socket callback's
            // thread, before the list itself changes on Main.
            if (messageVm is TextVm) {
                textMessages.add(messageVm)
            } else if (messageVm is ImageVm) {
                messageVm.previewImageInfo?.let { previewImages.add(it) }
            }
            viewModelScope.launch(Dispatchers.Main) {
                // A null `paging.before` means the loaded page already reaches the newest message,
                // so it is appended and placed at the last index. Otherwise it is only scrolled to
                // when no unread count is pending. In both cases the unread count goes up by one.
                if (paging.before == null) {
                    // 有全部加载的缓存
                    messages.add(messageVm)
                    messageVm.pos = messages.size - 1
                    newMessageLiveData.value = messageVm
                } else {
                    // <未读数为零> || <未读数为空>
                    if (unreadCountLiveData.value == null || unreadCountLiveData.value == 0) {
                        // 已经读完
                        scrollToMessage(messageVm.id)
                    }
                }
                // 更新未读数
                unreadCountLiveData.value = (unreadCountLiveData.value ?: 0) + 1
            }
        }
    }

    /**
     * 监听链接更新
     */
    private fun observeEmbedsUpdates() {
        // No channel check is made here: the embeds apply only if `findMessage` finds a `TextVm`
        // with that id in this list.
        parseUrlListener = client?.onParseUrl(serverId) { embeds, messageId ->
            viewModelScope.launch(Dispatchers.Default) {
                val target = findMessage(messageId)
                (target as? TextVm)?.let {
                    it.embeds = embeds
                    updateView(it, 2)
                }
            }
        }
    }

    /**
     * 监听消息更新
     */
    private fun observeMessageUpdates() {
        // This listener handles single-message deletion. The entry is not removed from the list;
        // it goes to `prepareMessage`, and its file or preview image is released.
        deleteMessageListener = client?.onDeleteMessage(serverId) { channelId, messageId ->
            if (channelId != this.channelId) {
                return@onDeleteMessage
            }
            viewModelScope.launch(Dispatchers.Default) {
                val message = findMessage(messageId) ?: return@launch
                prepareMessage(message)
                if (message is FileVm) {
                    releaseFile(messageId)
                } else if (message is ImageVm) {
                    releaseImage(message.id)
                }
            }
        }
    }

    /**
     * `pinnedMessageCreateTime` is tested against the creation times of the first and last loaded
     * messages. With an empty list both bounds are 0, so only a time of 0 passes, and
     * `findMessage` then returns nothing.
     */
    fun locatePinnedMessage(
        pinnedMessageId: String,
        pinnedMessageCreateTime: Long,
        callback: (index: Int) -> Unit
    ) {
        val startTime = messages.firstOrNull()?.time?.createTime ?: 0L
        val endTime = messages.lastOrNull()?.time?.createTime ?: 0L
        // When the time falls inside the range and the message is found, its position goes to
        // `callback` and the row is redrawn highlighted.
        if (
            startTime <= pinnedMessageCreateTime
            &&
            endTime >= pinnedMessageCreateTime
        ) {
            val messageVm = findMessage(pinnedMessageId)
            if (messageVm != null) {
                callback.invoke(messageVm.pos)
                messageVm.highlight = true
                updateView(messageVm, 2, BaseMessageViewHolder.ReservedPlaceholderAlt())
                return
            }
        }
        // Any other case reloads around the pinned message.
        aroundId = pinnedMessageId
        onLoadData()
    }

    fun setMessagePinned(messageId: String, pinned: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            val message = findMessage(messageId)
            if (message != null) {
                // Only the flag on the in-memory `MessageVm` changes; no `updateView` is triggered
                // here.
                message.pinned = pinned
            }
        }
    }
}
