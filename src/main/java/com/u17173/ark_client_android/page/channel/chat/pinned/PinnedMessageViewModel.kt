/*
 * Backs a screen listing a channel's pinned messages by keeping a paged list, a summary of the
 * current pinned message with its pin count, and per-item change notices in LiveData for the UI to
 * observe. Pages come from MessageApi through onLoadData, onRefresh and onLoadMore, and all three
 * pass into applyPage, which replaces or extends the shared messages list. Pin and unpin actions,
 * and socket events from other users, adjust the summary and post a MessageFlagEvent.
 * subscribeEvents must be called to receive socket updates, and onCleared removes that listener
 * for the same server id.
 */
package com.u17173.ark_client_android.page.channel.chat.pinned

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.u17173.ark_client_android.compoent.busevent.BusMutableLiveData
import com.u17173.ark_data.enumtype.LoadDataType
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.MetaData
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.PinnedMessageInfo
import com.u17173.ark_data.vm.TextVm
import app.chat.events.MessageFlagEvent
import app.chat.events.MessageVmRefEvent
import app.chat.send2.ReactionManager
import app.channel.mapper.MessageMapper
import app.channel.mapper.ResponseMapper
import app.lanterix.MessageRenderer
import app.net.ErrorReporter
import app.net.launchSafely
import app.remote.api.MessageApi
import app.util.DebugLog
import app.data.UserSession
import chat.socket.SocketManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * channelId scopes every request and filters socket events, userAlias is set as pinnedUserName on
 * messages pinned from here, and serverId keys the socket listener's registration and removal.
 */
class PinnedMessageViewModel(
    private val messageService: MessageApi,
    private val channelId: String,
    private val userAlias: String,
    private val serverId: String,
) : BaseListViewModel() {
    /**
     * Receives one LoadPageDataInfo per page request, tagged with the load type, with a null page
     * when the request failed.
     */
    private val loadPageData = BusMutableLiveData<LoadPageDataInfo<MessageVm>>()
    /**
     * Ordered list behind the screen. findMessage indexes into it, and applyPage reassigns or
     * extends it from IO-dispatcher coroutines.
     */
    private var messages: MutableList<MessageVm> = mutableListOf()
    /**
     * Carries single-item edits: type 0 with the last index after an append, and type 1 with the
     * index that was removed.
     */
    private var itemChanges = MutableLiveData<ChangeItemInfo<MessageVm>>()
    /**
     * Holds the current pinned message, which may be null, and the pinned count. Every pin handler
     * reads the count from here and treats a missing value as 0.
     */
    private val pinnedInfo = MutableLiveData<PinnedMessageInfo>()
    /**
     * Cursor from the latest successful page; its after field drives onLoadMore.
     */
    private var metadata: MetaData? = null
    private var emojis: List<Emoji> = mutableListOf()
    private var keyword: String? = null

    /**
     * The pinned message the list was opened on: the first page is loaded around it.
     */
    private var highlightMessageId: String? = null

    /**
     * 聊天用的socket
     */
    private val chatClient by lazy { SocketManager.serverChannel }

    /**
     * 表情等回应
     */
    private val reactionManager by lazy {
        // The callback posts a MessageVmRefEvent for each message the manager hands back.
        ReactionManager(messageService) { vm ->
            f.m.a.a.b(MessageVmRefEvent::class.java).post(MessageVmRefEvent(vm))
        }
    }
    private val emojiHelper by lazy { MessageRenderer() }

    fun loadPinnedInfo() {
        // Posts 2 to viewState before the request and 3 from the error handler. On success, the
        // fetched info is posted to pinnedInfo with its message rendered by emojiHelper.
        launchSafely(Dispatchers.IO, {
            viewState.postValue(2)
            val res = getPinnedInfo()
            val info = messageService.getPinnedMessageInfo(channelId)
            info.messageVm?.let {
                emojiHelper.renderMessage(it)
                it.content = it.content
            }
            res.postValue(info)
        }, {
            viewState.postValue(3)
        })
    }

    /**
     * Maps API messages to view models and runs emoji rendering only on the TextVm ones; other
     * kinds pass through unrendered.
     */
    private fun toMessageVms(result: List<Message>): List<MessageVm> {
        return MessageMapper.toMessageVms(result) { coreVm ->
            if (coreVm is TextVm) {
                emojiHelper.renderMessage(coreVm)
            }
        }
    }

    /**
     * 查找消息
     */
    fun findMessage(messageId: String): MessageVm? {
        // Linear search by id. On a match the index is written into the view model's pos, so
        // finding the third item sets pos to 2, and callers use pos to remove it. Returns null
        // when the id is absent.
        messages.forEachIndexed { index, messageVm ->
            if (messageVm.id == messageId) {
                messageVm.pos = index
                return messageVm
            }
        }
        return null
    }

    /**
     * loadDataType 0 (initial load) and 1 (refresh) replace messages, and 2 (load more) appends. A
     * null result leaves messages as they were and posts a LoadPageDataInfo whose page is null.
     */
    private fun applyPage(result: Page<Message>?, @LoadDataType loadDataType: Int) {
        // A failed request keeps the cursor, so the next load more asks for the same page again.
        result?.let { metadata = it.metadata }
        DebugLog.log("PinnedMessageFragment", "发送完成")
        val list = result?.data?.let { it -> toMessageVms(it).toMutableList() }

        // Replacing assigns the new list instead of clearing the old one, so any earlier reference
        // to messages keeps the previous contents.
        if (loadDataType == 0 || loadDataType == 1) {
            list?.let {
                messages = it
            }
        } else {
            list?.let {
                messages.addAll(it)
            }
        }

        // The page view model is built only when data arrived.
        val pageVm: PageVm<MessageVm>? = list?.let {
            ResponseMapper.toPageVm(result.metadata, list)
        }
        loadPageData.postValue(LoadPageDataInfo(loadDataType, pageVm))
    }

    /**
     * Unpins on the server by channel, then keeps the count but drops the message from the
     * summary. On failure the error is reported and the summary is untouched, and nothing is
     * posted if no summary has loaded yet.
     */
    fun clearPinnedMessage() {
        val scope = viewModelScope
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    messageService.unpinMessage(channelId)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    return@withContext
                }
                pinnedInfo.value?.let {
                    pinnedInfo.postValue(
                        PinnedMessageInfo(null, it.pinnedMessageCount)
                    )
                }
            }
        }
    }

    /**
     * 置顶消息
     */
    fun pinMessage(messageVm: MessageVm) {
        // Once the server call succeeds, the message is appended to the list, an insert notice at
        // the new last index is posted, and onMessagePinned advances the summary. If the call
        // throws, the error is reported and nothing local changes.
        val scope = viewModelScope
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    messageService.deleteMessage(messageVm.id)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    return@withContext
                }
                try {
                    messages.add(messageVm)
                    itemChanges.postValue(ChangeItemInfo(messages.size - 1, messageVm, 0))
                    // pinnedUserName is set before onMessagePinned posts the message, so the
                    // summary names this user.
                    messageVm.pinnedUserName = userAlias
                    onMessagePinned(messageVm)
                    messageVm.pinned = true
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }

    fun subscribeEvents() {
        // Only events for this channel from other users are handled; the current user's own
        // changes are applied locally by pinMessage and unpinMessage.
        chatClient?.onPinnedMessage(serverId) { it ->
            if (it.channelId == channelId) {
                if (!UserSession.isCurrentUser(it.pinnedUserId)) {
                    if (it.pinned) {
                        emojiHelper.renderMessage(it)
                        onMessagePinned(it)
                    } else {
                        onMessageUnpinned(it)
                    }
                }
            }
        }
    }

    fun setEmojis(emojis: List<Emoji>) {
        this.emojis = emojis
    }

    fun setHighlightMessageId(messageId: String?) {
        highlightMessageId = messageId
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    /**
     * If the unpinned message is the one in the summary, a new summary holding it and the count
     * minus one is posted, so 5 becomes 4. Otherwise only the count on the held value is
     * decremented in place, and no new value is posted. In both cases a MessageFlagEvent with
     * false is posted for the id.
     */
    private fun onMessageUnpinned(updatedMessage: MessageVm) {
        var total: Int = pinnedInfo.value?.pinnedMessageCount ?: 0
        if (!TextUtils.isEmpty(pinnedInfo.value?.messageVm?.id) &&
            pinnedInfo.value?.messageVm?.id == updatedMessage.id) {
            updatedMessage.pinned = false
            pinnedInfo.postValue(PinnedMessageInfo(updatedMessage, --total))
        } else {
            pinnedInfo.value?.pinnedMessageCount = --total
        }
        f.m.a.a.b(MessageFlagEvent::class.java).post(MessageFlagEvent(updatedMessage.id, false))
    }

    /**
     * Clears the summary and lowers the count by one only when the deleted message is the one
     * shown. An empty shown id never matches, and other deletions change nothing.
     */
    fun onMessageDeleted(updatedMessage: MessageVm?) {
        var total: Int = pinnedInfo.value?.pinnedMessageCount ?: 0
        if (updatedMessage != null) {
            if (!TextUtils.isEmpty(pinnedInfo.value?.messageVm?.id) &&
                pinnedInfo.value?.messageVm?.id == updatedMessage.id) {
                pinnedInfo.postValue(PinnedMessageInfo(null, --total))
            }
        }
    }

    /**
     * When the ids match, reposts the summary with the edited message, which stays flagged as
     * pinned, and an unchanged count.
     */
    fun onMessageUpdated(updatedMessage: MessageVm?) {
        var total: Int = pinnedInfo.value?.pinnedMessageCount ?: 0
        if (updatedMessage != null) {
            if (pinnedInfo.value?.messageVm?.id == updatedMessage.id) {
                updatedMessage.pinned = true
                pinnedInfo.postValue(PinnedMessageInfo(updatedMessage, total))
            }
        }
    }

    /**
     * Marks the message pinned and posts it as the summary with the count plus one; when no
     * summary exists the count starts at 0, so the result is 1. Then posts a MessageFlagEvent with
     * true.
     */
    private fun onMessagePinned(updatedMessage: MessageVm) {
        val total: Int = pinnedInfo.value?.pinnedMessageCount ?: 0
        updatedMessage.pinned = true
        pinnedInfo.postValue(PinnedMessageInfo(updatedMessage, total + 1))
        f.m.a.a.b(MessageFlagEvent::class.java).post(MessageFlagEvent(updatedMessage.id, true))
    }

    fun unpinMessage(messageVm: MessageVm) {
        val scope = viewModelScope
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    messageService.clearHistory(messageVm.id)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    return@withContext
                }
                try {
                    // findMessage fills pos, which is the index removed and reported in the type 1
                    // notice. A message that is not in the loaded pages is skipped here but still
                    // goes through onMessageUnpinned.
                    val msg = findMessage(messageVm.id)
                    msg?.let {
                        messages.removeAt(it.pos)
                        itemChanges.postValue(
                            ChangeItemInfo(it.pos, it, 1)
                        )
                    }
                    messageVm.pinned = false
                    onMessageUnpinned(messageVm)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }

    /**
     * The message's current pinned flag picks the action, so the flag must be up to date before
     * this is called.
     */
    fun togglePin(messageVm: MessageVm) {
        if (messageVm.pinned) {
            unpinMessage(messageVm)
        } else {
            pinMessage(messageVm)
        }
    }

    fun getEmojis(): List<Emoji> {
        return emojis
    }

    fun getKeyword(): String? {
        return keyword
    }

    fun getItemChanges(): MutableLiveData<ChangeItemInfo<MessageVm>> {
        return itemChanges
    }

    fun getPinnedInfo(): MutableLiveData<PinnedMessageInfo> {
        return pinnedInfo
    }

    /**
     * 分页数据回调
     */
    fun getLoadPageData(): BusMutableLiveData<LoadPageDataInfo<MessageVm>> {
        return loadPageData
    }

    /**
     * Removes the socket listener that subscribeEvents registered for the same serverId.
     */
    override fun onCleared() {
        chatClient?.offPinnedMessage(serverId)
        super.onCleared()
    }

    override fun onLoadData() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val result = if (TextUtils.isEmpty(keyword)) {
                        // An empty highlightMessageId is turned into null, so the request is not
                        // anchored to any message.
                        messageService.getPinnedMessages(channelId, aroundAt = highlightMessageId?.ifEmpty { null })
                    } else {
                        // the message API takes no keyword
                        messageService.getPinnedMessages(channelId, aroundAt = highlightMessageId?.ifEmpty { null })
                    }
                    applyPage(result, 0)
                } catch (e: Exception) {
                    applyPage(null, 0)
                }
            }
        }
    }

    override fun onLoadMore() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // This is null before any page has loaded, and then afterAt is null.
                    val metadataAfter = metadata?.after
                    val result = messageService.getPinnedMessages(channelId, afterAt = metadataAfter)
                    applyPage(result, 2)
                } catch (e: Exception) {
                    applyPage(null, 2)
                }
            }
        }
    }

    override fun onRefresh() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Refresh asks for the first page with no anchor or cursor, unlike onLoadData,
                    // which centres the page on highlightMessageId.
                    val result = messageService.getPinnedMessages(channelId)
                    applyPage(result, 1)
                } catch (e: Exception) {
                    applyPage(null, 1)
                }
            }
        }
    }

    /**
     * Retry and start both rerun the initial load, which replaces the list.
     */
    override fun onRetry() {
        onLoadData()
    }

    override fun onStart() {
        onLoadData()
    }

    fun addReaction(messageId: String, emoji: Emoji) {
        viewModelScope.launch {
            // Only messages in the loaded list can be reacted to; unknown ids are ignored.
            val message = findMessage(messageId)
            message?.let {
                reactionManager.toggleReaction(it, emoji)
            }
        }
    }

}
