/*
 * Holds one channel's message list and drives both its loading and the sending of new messages.
 * onLoadData runs the upload-limit, private-chat and first-page requests in parallel on IO.
 * handlePage then maps the server messages to MessageVm items, merges them into messages on the
 * side the load type picks, renumbers pos and posts the page on the main thread. Sends go through
 * sendMessageInternal, which appends a pending item, queues a SendPendingMessage and posts it to a
 * Handler on sendThread. retrySendMessage sends an entry through the MessageSender picked by its
 * params class, and updateSendState marks the item sent or failed. Item changes reach the view
 * through itemChangeLiveData, keyed by each item's pos.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.luck.picture.lib.entity.LocalMedia
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.mvvm.list.ItemChangedType
import com.u17173.ark_client_android.compoent.receiver.MessageReceiver
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.enumtype.LoadDataType
import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.MessageFile
import com.u17173.ark_data.model.MetaData
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.model.SendFileMessageParams
import com.u17173.ark_data.model.SendMessageParams
import com.u17173.ark_data.model.SendStickerMessageParams
import com.u17173.ark_data.model.SendTextMessageParams
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PreviewImageInfo
import com.u17173.ark_data.vm.ReactionVm
import com.u17173.ark_data.vm.SendPendingMessage
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.VideoVm
import com.yalantis.ucrop.util.MimeType
import app.chat.message.MessageCopier
import app.lanterix.MessageRenderer
import app.chat.send2.FileMessageSender
import app.chat.send2.MessageSender
import app.chat.send2.MessageSenderImpl
import app.chat.send2.ReactionManager
import app.chat.send2.StickerMessageSender
import app.chat.send.SendMessageWorker
import app.net.ErrorReporter
import app.net.launchSafely
import app.net.Analytics
import app.util.DebugLog
import app.db.MessageFileDao
import app.channel.mapper.MessageMapper
import app.channel.mapper.ResponseMapper
import app.remote.api.MessageApi
import app.remote.api.UploadSource
import com.u17173.ark_data.vm.PreviewImageInfo as PreviewItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.LinkedBlockingQueue

/**
 * 基类
 */
open class BaseChatMessageViewModel(
    // 消息服务
    private val messageService: MessageApi,
    // 上传服务
    private val uploadService: UploadSource,
    // 数据库
    private val messageFileDao: MessageFileDao,
    // 再aroundId前后拉取消息
    open var aroundId: String,
    // 频道ID
    open val channelId: String,
    // 未读消息数
    private val unreadSize: Int,
    /**
     * 最后一条未读消息
     */
    private val lastestUnreadId: String
) : BaseListViewModel() {

    /**
     * 当前消息ID
     */
    var currentMessageId: String? = null

    // ==================================
    // ================ LiveData =========
    // ==================================

    /**
     * 频道消息列表
     */
    var messages: MutableList<MessageVm> = ArrayList()
        private set

    /**
     * 加载分页数据
     */
    val pageData = MutableLiveData<LoadPageDataInfo<MessageVm>>()
    val singleMessageLiveData = MutableLiveData<MessageVm>()
    val intLiveData = MutableLiveData<Int>()

    /**
     * 修改列表某个item状态
     */
    val itemChangeLiveData = MutableLiveData<ChangeItemInfo<MessageVm>>()

    /**
     * 列表末尾新增了一条消息
     */
    val newMessageLiveData = MutableLiveData<MessageVm>()

    /**
     * 停在历史消息时收到的新消息数
     */
    val unreadCountLiveData = MutableLiveData<Int>()

    /**
     * 引用的消息，发送时带上
     */
    val quoteMessageLiveData = MutableLiveData<MessageVm?>()

    /**
     * 正在编辑的消息
     */
    val editingMessageLiveData = MutableLiveData<TextVm?>()

    /**
     * 批量操作是否进行中（如批量删除）
     */
    val loadingState = MutableLiveData<Boolean>()

    /**
     * 多选模式
     */
    private val multipleSelectMode = MutableLiveData<Boolean>()

    /**
     * 收到的第一条新消息
     */
    private var firstNewMessageId: String? = null

    /**
     * 分页加载中
     */
    private var loading = false

    // ==================================
    // ================ 成员数据 =========
    // ==================================

    /**
     * 发送队列
     */
    val queue = LinkedBlockingQueue<SendPendingMessage>()

    /**
     * 上传队列
     */
    private var uploadQueue = LinkedBlockingQueue<MessageVm>()

    /**
     * 预览的图片列表
     */
    protected var previewImages: MutableList<PreviewItem> = ArrayList()

    /**
     * 待图片列表
     */
    private var pendingPreviewImages: MutableList<PreviewItem> = ArrayList()

    /**
     * 额外的预览图片列表
     */
    val extraPreviewImages: MutableList<PreviewItem> = ArrayList()

    /**
     * 从 socket 收到与编辑过的文本消息
     */
    val textMessages: MutableList<TextVm> = ArrayList()

    /**
     * 分页元数据
     */
    var paging: MetaData = MetaData()
        private set

    // ==================================
    // ================ 发送数据 =========
    // ==================================

    /**
     * 发送文本
     */
    val textLiveData = MutableLiveData<TextVm>()

    /**
     * 消息
     */
    val messageLiveData = MutableLiveData<MessageVm>()

    /**
     * 标志
     */
    val flagLiveData = MutableLiveData<Boolean>()

    /**
     * 发送失败的消息参数集合
     */
    private var sendingParams = HashSet<SendMessageParams>()

    /**
     * 最后一条消息ID
     */
    val lastIdLiveData = MutableLiveData<String>()

    /**
     * 发送线程，onStart 时启动
     */
    val sendThread: HandlerThread by lazy(SendMessageThreadProvider)

    /**
     * 消息处理器，在发送线程中依次发送消息
     */
    private val handler: Handler by lazy(MessageHandlerProvider(this))

    /**
     * 参数与消息发送映射关系
     */
    val messageSenderMap: HashMap<Class<out SendMessageParams>, MessageSender> = hashMapOf(
        SendFileMessageParams::class.java to FileMessageSender(messageService, uploadService),
        SendTextMessageParams::class.java to MessageSenderImpl(messageService),
        SendStickerMessageParams::class.java to StickerMessageSender(messageService)
    )

    /**
     * 消息渲染器
     */
    val messageRenderer: MessageRenderer by lazy {
        MessageRenderer()
    }

    /**
     * 服务器返回的消息在合并进列表前先经过这里
     */
    val messageStore = MessageStore()

    /**
     * 回应管理器
     */
    val reactionManager: ReactionManager by lazy {
        // The callback given to ReactionManager posts change type 2 for the affected item, with a
        // ReservedPlaceholder payload, through updateView. That runs the change on the main thread
        // whatever thread the manager calls from.
        ReactionManager(messageService) {
            updateView(
                it,
                2,
                BaseMessageViewHolder.ReservedPlaceholder()
            )
        }
    }

    /**
     * Sets loading and viewState 1, then starts three requests at once with async on IO. An
     * exception inside the try is reported, viewState becomes 3, and handlePage(null, 0) clears
     * loading and posts an empty first page. Failures outside the try go to the reporter handler,
     * which also sets state 3.
     */
    override fun onLoadData() {
        loading = true
        // 数据加载状态
        viewState.postValue(1)
        // 异步任务
        viewModelScope.launch(
            ErrorReporter.createHandler {
                viewState.postValue(3)
            }
        ) {
            // 后台线程
            withContext(Dispatchers.IO) {
                try {
                    // 异步获取上传参数
                    val uploadParamDefer = async {
                        uploadService.getUploadParam()
                    }
                    // 异步订阅私聊信息
                    val subscribePrivateDefer = async {
                        messageService.getPrivateChat(channelId)
                    }
                    // 异步拉取消息
                    val messageDefer = async {
                        // An empty aroundId, as reloadLatestMessages leaves it, fetches the newest
                        // page; otherwise the request asks for messages around aroundId, as
                        // scrollToMessage sets it.
                        if (aroundId.isNullOrEmpty()) {
                            // 最新的
                            messageService.getAllMessages(channelId)
                        } else {
                            // aroundId前后的消息
                            messageService.getAllMessages(
                                channelId,
                                aroundAt = aroundId
                            )
                        }
                    }
                    // 不存在，重新请求一次
                    if (!CacheProvider.instance.globalCache.containsKey("file_size_limit")) {
                        // The upload parameters are awaited only when the key is missing from the
                        // global cache; a null limit from the server is stored as 0.
                        val cache = CacheProvider.instance.globalCache
                        cache.put(
                            "file_size_limit",
                            uploadParamDefer.await().fsizeLimit ?: 0L
                        )
                    }
                    // 获取订阅消息
                    subscribePrivateDefer.await()

                    // 发送更新消息
                    val pageMessages = messageDefer.await()
                    // 加载数据
                    handlePage(pageMessages, 0)
                    // The loaded state is set after the page is applied, so
                    // enqueueSendPendingMessage starts adding to the list directly. Messages
                    // queued before that are added here.
                    withContext(Dispatchers.Main) {
                        viewState.value = 2
                        // The queue is drained in the order items were added; poll returns null on
                        // an empty queue, which ends the loop.
                        while (true) {
                            val vm = uploadQueue.poll() ?: break
                            // The page may already hold a message the worker sent before it was fetched.
                            if (messages.none { it.id == vm.id }) addMessageCoroutine(vm)
                        }
                    }

                    // 刷新消息ID
                    lastIdLiveData.postValue(messages.lastOrNull()?.id ?: "")

                    // 获取订阅消息
                    MessageReceiver.cancelNotificationsByChannel(channelId)

                    // 重新发送
                    resumePendingSends()
                } catch (e: Exception) {
                    // Any step above that throws ends here, including handlePage and
                    // resumePendingSends, so the view still reaches state 3 and loading is
                    // cleared.
                    ErrorReporter.report(e)
                    // 更新状态
                    viewState.postValue(3)

                    handlePage(null, 0)
                }
            }
        }
    }

    /**
     * Fetches the page before paging.before and appends it through handlePage type 2. The second
     * lambda passed to launchSafely calls handlePage(null, 2), which clears loading and posts an
     * empty page of that type.
     */
    override fun onLoadMore() {
        launchSafely(Dispatchers.IO, {
            val pageMessage = messageService.getAllMessages(
                channelId,
                beforeAt = paging.before
            )
            handlePage(pageMessage, 2)
        }, {
            viewModelScope.launch {
                handlePage(null, 2)
            }
        })
    }

    /**
     * 向上翻页加载消息
     */
    override fun onRefresh() {
        // Logs an analytics event that uses paging.after as the message id, or an empty string
        // when it is null. It then fetches the page after paging.after and puts it at the front as
        // type 1; a failure is reported and posts a null page of type 1.
        Analytics.trackEventWithLabel(
            "channel_view_history", "向上翻页查看历史消息",
            mapOf(
                "channelId" to channelId,
                "messageId" to (paging.after ?: "")
            )
        )

        // 异步任务
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val pageMessage = messageService.getAllMessages(
                        channelId,
                        afterAt = paging.after
                    )

                    handlePage(pageMessage, 1)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    handlePage(null, 1)
                }
            }
        }
    }

    override fun onRetry() {
        onLoadData()
    }

    /**
     * 消息转换
     */
    private fun toMessageVms(messages: List<Message>): MutableList<MessageVm> {
        // New items get provisional positions counted on from the current list size; handlePage
        // renumbers the whole merged list afterwards.
        var pos = this.messages.size
        // Each page collects its image previews from empty. handlePage then merges them into
        // previewImages on the same side the messages went.
        pendingPreviewImages.clear()
        // The page is reversed before mapping, so the unread marker search and pos numbering both
        // run over the reversed order.
        val temp = messages.reversed().toMutableList()

        // 添加红点
        if (unreadSize > 0) {
            // Inserts one marker Message, id chat_unread_message_id, right after lastestUnreadId
            // unless that message is the last in the page, and stops at the first insert. Example:
            // temp ids [a, b, c] with lastestUnreadId b gives [a, b, marker, c]; with c, nothing
            // is inserted.
            for (index in temp.indices) {
                val it = temp[index]
                val i = index + 1
                if (it.id == lastestUnreadId && index != messages.size - 1) {
                    temp.add(
                        i, Message(
                            id = "chat_unread_message_id",
                            content = "",
                            createdAt = Date(0L)
                        )
                    )
                    break
                }
            }
        }

        // Remembers the previously mapped item so the callback can tell whether it was the last
        // unread one.
        var before: MessageVm? = null

        return MessageMapper.toMessageVms(temp) {
            // Only applies when unreadSize is non-zero. The item mapped right after
            // lastestUnreadId, which is the marker whenever one was inserted, gets continuous set
            // to false.
            if (unreadSize != 0 && before?.id == lastestUnreadId) {
                // 阻止最底部第一条数据添加头像
                it.continuous = false
            }

            prepareMessage(it)

            it.pos = pos
            pos++
            before = it
        }.toMutableList()
    }

    /**
     * 准备消息
     */
    protected fun prepareMessage(it: MessageVm) {
        // Video items are only logged; image items add their preview to pendingPreviewImages
        // before rendering. Callers that want only their own batch clear that list first, as
        // toMessageVms and sendMessageInternal do.
        if (it is VideoVm) {
            DebugLog.log("BaseChatMessageViewModel", it.previewUrl ?: "")
        } else if (it is ImageVm) {
            it.previewImageInfo?.let { info ->
                pendingPreviewImages.add(info)
            }
        }

        DebugLog.log("BaseChatMessageViewModel", it.toString())
        messageRenderer.renderMessage(it)
    }

    /**
     * 消息消息列表
     */
    private fun toMessageVm(message: Message): MessageVm {
        // Hands the mapper the last list item's create time and user id, falling back to 0 and an
        // empty string on an empty list; sendMessageInternal stores the same values in its params.
        return MessageMapper.toMessageVm(
            message,
            messages.lastOrNull()?.time?.createTime ?: 0L,
            messages.lastOrNull()?.user?.avatarVm?.userId ?: ""
        ) {
            prepareMessage(it)
        }
    }

    /**
     * 加载数据
     */
    open suspend fun handlePage(pageMessages: Page<Message>?, @LoadDataType loadDataType: Int) {
        // A null page or null data clears loading and posts a LoadPageDataInfo with null data for
        // this type, returning without touching messages or paging.
        val data = pageMessages?.data
        if (pageMessages == null || data == null) {
            loading = false
            // 数据获取错误
            pageData.postValue(
                LoadPageDataInfo(loadDataType, null)
            )
            return
        }

        // Conversion refills pendingPreviewImages, and each branch below merges them on the same
        // side as the messages.
        val messageVms = toMessageVms(data)

        // Type 0 replaces the list and previews and takes the whole metadata, keeping the old
        // paging when metadata is null. Type 1 puts the page in front and updates only
        // paging.after; any other type appends and updates only paging.before. On those two, a
        // null metadata sets that bound to null.
        when (loadDataType) {
            // 首次请求时使用
            0 -> {
                // 首次加载数据
                this.messages = messageVms
                // 加载元数据
                pageMessages.metadata?.let {
                    paging = it
                }
                previewImages.clear()
                previewImages.addAll(pendingPreviewImages)
            }

            // 向上翻页
            1 -> {
                // 加载的数据需要放在前面
                this.messages.addAll(0, messageVms)
                // 数据
                paging.after = pageMessages.metadata?.after
                previewImages.addAll(0, pendingPreviewImages)
            }

            // 向下翻页
            else -> {
                // 向下加载的数据放到列表后面
                this.messages.addAll(messageVms)
                // 加载元数据
                paging.before = pageMessages.metadata?.before
                previewImages.addAll(pendingPreviewImages)
            }
        }
        // Positions follow the merged list, whichever side the page went.
        this.messages.forEachIndexed { index, vm -> vm.pos = index }

        // 展示
        val pageVm = ResponseMapper.toPageVm(
            pageMessages.metadata,
            messageVms
        )
        // The posted page carries the merged paging bounds, not only this response's. After a type
        // 1 load, before therefore still holds the value from earlier pages.
        pageVm.after = paging.after
        pageVm.before = paging.before
        // 参数处理完毕，切换到主线程更新数据
        withContext(Dispatchers.Main) {
            // loading is cleared on the main thread just before the page is handed to
            // PostPageDataCoroutine.
            loading = false
            PostPageDataCoroutine(pageVm, pageMessages, this@BaseChatMessageViewModel, loadDataType, pageMessages).run()
        }
    }

    /**
     * 回收需要释放的资源
     */
    override fun onCleared() {
        super.onCleared()
        // quitSafely lets messages already due in the send thread's queue be handled before its
        // looper stops.
        sendThread.quitSafely()
    }

    /**
     * 引用消息
     */
    fun findMessage(messageId: String): MessageVm? {
        // Linear scan by id. On a hit it also refreshes the item's pos to its real index, which
        // removeMessage then uses to remove it. Returns null when no item matches.
        messages.forEachIndexed { index, messageVm ->
            if (messageVm.id == messageId) {
                messageVm.pos = index
                return messageVm
            }
        }
        return null
    }

    /**
     * 发送文本消息
     */
    fun sendTextMessage(params: SendTextMessageParams) {
        // 这里需要特殊处理下
        params.sendMessageId = textLiveData.value?.id ?: ""

        // The send id comes from the current value of textLiveData. Without one, or with empty
        // content, nothing is sent.
        if (TextUtils.isEmpty(params.sendMessageId)) {
            return
        }

        // 消息不存在
        if (TextUtils.isEmpty(params.content)) {
            return
        }

        // 发送文本消息协程
        viewModelScope.launch {
            sendMessageInternal(params)
        }
    }

    /**
     * 需要区分发送文本消息，图片消息
     */
    fun sendMessage(params: SendMessageParams) {
        // Unlike sendTextMessage, this checks no content. Errors thrown while building or queueing
        // are passed to the reporter handler.
        viewModelScope.launch(ErrorReporter.createHandler()) {
            sendMessageInternal(params)
        }
    }

    /**
     * 编辑已发送的文本消息：编辑的是 editingMessageLiveData 里的消息
     */
    fun editMessage(params: SendTextMessageParams) {
        // Does nothing when no message is being edited. The edited message's id becomes the send
        // id, and the editing state is cleared before the send coroutine starts.
        val editingMessage = editingMessageLiveData.value ?: return
        params.sendMessageId = editingMessage.id
        editingMessageLiveData.value = null
        viewModelScope.launch {
            SendTextMessageCoroutine(this@BaseChatMessageViewModel, params).run()
        }
    }

    /**
     * 重新发送校验
     */
    fun resendMessage(messageId: String) {
        // Only messages whose params were kept in sendingParams after a failed send can be resent.
        // The failed item leaves the list first, then is sent again as a new pending item at the
        // end.
        DebugLog.log("BaseChatMessageViewModel", messageId)
        sendingParams.find { it.sendMessageId == messageId }?.let {
            viewModelScope.launch(ErrorReporter.createHandler()) {
                findMessage(messageId)?.let { old -> removeMessage(old) }
                sendMessageInternal(it)
            }
        }
    }

    /**
     * 支持异步加载
     */
    fun updateView(
        message: MessageVm,
        @ItemChangedType itemChangedType: Int,
        payload: Any? = null
    ) {
        // Can be called from any thread. Each change is set on the main thread in order, so none
        // is dropped.
        val info = ChangeItemInfo(message.pos, message, itemChangedType, payload)
        // pos is read when the ChangeItemInfo is built, before the launch, so the change keeps the
        // position the item had at call time.
        viewModelScope.launch(Dispatchers.Main) {
            itemChangeLiveData.value = info
        }
    }

    /**
     * 支持同步加载
     */
    private fun syncPostItem(
        message: MessageVm,
        @ItemChangedType itemChangedType: Int,
        payload: Any? = null
    ) {
        // Sets the value directly, so it must run on the main thread. Every call in this class
        // sits inside a Main context.
        itemChangeLiveData.value = ChangeItemInfo(message.pos, message, itemChangedType, payload)
    }

    /**
     * 发送消息
     * 添加消息到列表
     */
    private suspend fun sendMessageInternal(params: SendMessageParams) {
        // 设置最近消息时间
        params.lastTime = messages.lastOrNull()?.time?.createTime ?: 0L
        // 设置最近消息用户id
        params.lastUserId = messages.lastOrNull()?.user?.avatarVm?.userId ?: ""
        // 设置接收者id
        params.receiverId = currentReceiverId()
        // 查找处理函数
        val messageSender = messageSenderMap[params.javaClass] ?: return
        // 消息构建
        val message = messageSender.buildMessage(params, params.alias) ?: return
        // Cleared so that only this message's image preview ends up in pendingPreviewImages.
        pendingPreviewImages.clear()
        // 消息转换
        val messageVm = toMessageVm(message).also {
            // The mapped item takes the client-side send id and state 0, plus the quote. Its pos
            // is the index it gets once appended to messages.
            it.id = params.sendMessageId
            it.pos = messages.size
            it.state = 0
            it.quoteMessage = params.quoteMessage
        }

        // 添加消息到列表里
        withContext(Dispatchers.Main) {
            // The append and its change notice run on Main before the entry is queued and handed
            // to the handler.
            messages.add(messageVm)
            syncPostItem(messageVm, 0)
        }

        // 添加到发送队列中
        val sendMessage = SendPendingMessage(params, messageVm, null)
        // Each entry is polled once by retrySendMessage after its send finishes.
        queue.add(sendMessage)
        // 发送消息
        handler.sendMessage(android.os.Message.obtain(handler, 1, sendMessage))
    }

    /**
     * 删除Pending消息
     */
    suspend fun removeMessage(message: MessageVm) {
        // Relies on message.pos being current, which findMessage refreshes. If the removed item
        // started a group (continuous false) and the next item continued it, the next item takes
        // over. Example: removing item 4 when item 5 is continuous gives that item pos 4,
        // continuous false and a shown user, and a change is posted for it.
        withContext(Dispatchers.Main) {
            // 获取下条消息
            val nextIndex = message.pos + 1
            // False for the last item, so removing the tail touches no neighbour.
            val nextFlag = message.pos < messages.size - 1
            val nextMessage = if (nextFlag) {
                messages[nextIndex]
            } else {
                null
            }
            // 删除自己
            messages.removeAt(message.pos)

            // 删除消息
            syncPostItem(message, 1)

            nextMessage?.let {
                if (it.continuous && !message.continuous) {
                    it.pos = message.pos
                    it.continuous = false
                    it.user?.showUser = true

                    itemChangeLiveData.value = ChangeItemInfo(it.pos, it)
                }
            }
        }
    }

    /**
     * 发送队列
     */
    fun enqueueSendPendingMessage(sendPendingMessage: SendPendingMessage) {
        // State 2 is set once the first load has applied its data. Before that, messages wait
        // in uploadQueue, and a preview without an upload item is marked state 3.
        if (viewState.value == 2) {
            viewModelScope.launch(Dispatchers.Main) {
                // With no upload item, nothing is added once loading is done.
                sendPendingMessage.uploMessageVm?.let {
                    messages.add(it)

                    syncPostItem(it, 2)
                }
            }
        } else {
            uploadQueue.add(sendPendingMessage.uploMessageVm ?: run {
                sendPendingMessage.previewMessageVm.also {
                    it.state = 3
                }
            })
        }
    }

    /**
     * 直接通过网络发送
     */
    suspend fun retrySendMessage(sendPendingMessage: SendPendingMessage) {
        // A file item's local url is read before sending, so that after a successful send the path
        // can be stored under the server message id.
        val path =
            if (sendPendingMessage.previewMessageVm is FileVm) {
                (sendPendingMessage.previewMessageVm as FileVm).url
            } else {
                null
            }

        DebugLog.log(
            "BaseChatMessageViewModel",
            "sendMessageByNet before"
        )
        // 获取消息
        val message =
            messageSenderMap[sendPendingMessage.sendMessageParams.javaClass]?.sendMessage(
                sendPendingMessage.sendMessageParams
            )
        // 更新发送状态
        updateSendState(
            message,
            sendPendingMessage.previewMessageVm,
            sendPendingMessage.sendMessageParams
        )

        DebugLog.log(
            "BaseChatMessageViewModel",
            "sendMessageByNet after"
        )

        // 保存文件到数据库
        if (message is FileVm && !TextUtils.isEmpty(path)) {
            saveMessageFile(message.id, path)
        }

        // 移除空闲队列
        if (!queue.isEmpty()) {
            // poll removes the head entry of queue; an empty queue is left alone.
            queue.poll()
        }
    }

    /**
     * 更新发送状态
     */
    private fun updateSendState(
        message: MessageVm?,
        messageVm: MessageVm,
        params: SendMessageParams
    ) {
        // Walks all items from the end and sets pos and state on every item whose id equals the
        // preview's, posting change type 2 for each.
        val updateMsgState = { state: Int ->
            for (index in messages.indices.reversed()) {
                if (messages[index].id == messageVm.id) {
                    messages[index].pos = index
                    messages[index].state = state
                    updateView(messageVm, 2)
                }
            }
        }

        // 更新发送状态
        if (message != null) {
            // On success the preview is first overwritten from the server message, then set to
            // state 1, and its params leave sendingParams. An image's preview is re-keyed to the
            // server id and added to previewImages.
            MessageCopier.copyMessage(messageVm, message)
            updateMsgState(1)
            if (sendingParams.contains(params)) {
                sendingParams.remove(params)
            }

            if (messageVm is ImageVm) {
                messageVm.previewImageInfo?.let {
                    it.messageId = message.id
                    previewImages.add(it)
                }
            }
        } else {
            // On failure the params stay in sendingParams so resendMessage can find them, and the
            // item gets state 2.
            sendingParams.add(params)
            updateMsgState(2)
        }
    }

    /**
     * 保存消息
     */
    private suspend fun saveMessageFile(messageId: String?, path: String?) {
        // Only numeric ids are stored, since the row key is a Long. A non-numeric id or an empty
        // path stores nothing.
        val id = messageId?.toLongOrNull()
        if (id == null || TextUtils.isEmpty(path)) return

        messageFileDao.insertMessageFile(MessageFile(id, path ?: ""))
    }

    /**
     * 删除保存的文件
     */
    suspend fun releaseFile(messageId: String?) {
        // The row is deleted by id alone; an empty path is passed.
        val id = messageId?.toLongOrNull() ?: return
        messageFileDao.deleteMessageFile(MessageFile(id, ""))
    }

    /**
     * 删除消息
     */
    fun deleteMessage(messageId: String) {
        // Ids that do not parse as Int are ignored, as the server delete takes Int ids. Otherwise
        // the item leaves the list, the server delete runs, and then a file's stored path or an
        // image's preview is dropped.
        launchSafely(Dispatchers.IO, {
            if (messageId.toIntOrNull() == null) {
                withContext(Dispatchers.Main) {
                }
                return@launchSafely
            }
            // An id not in the loaded list returns before any server call.
            val messageVm = findMessage(messageId) ?: return@launchSafely
            removeMessage(messageVm)
            messageService.deleteMessages(channelId, listOf(messageId.toInt()))
            if (messageVm is FileVm) {
                releaseFile(messageId)
            } else if (messageVm is ImageVm) {
                releaseImage(messageVm.id)
            }
        })
    }

    /**
     * 从数据库中拉取失败的消息并继续发送
     */
    private fun resumePendingSends() {
        // Takes the worker's pending sends for this channel and cancels the worker's job for it.
        // Only entries whose params name this channel are sent again through sendMessage; a null
        // queue counts as empty.
        val pendingMessages = ArrayList<SendPendingMessage>()
        val worker = SendMessageWorker
        val result = worker.getQueue(channelId)
        pendingMessages.addAll(result ?: emptyList())
        worker.cancel(channelId)
        pendingMessages.forEach {
            if (it.sendMessageParams.channel?.id == channelId) {
                sendMessage(it.sendMessageParams)
            }
        }
    }

    /**
     * 更新消息
     */
    fun updateReactions(messageId: String, reactions: List<ReactionVm>) {
        viewModelScope.launch {
            UpdateReactionsCoroutine(this@BaseChatMessageViewModel, messageId, reactions).run()
        }
    }

    /**
     * 添加远程回应
     */
    fun toggleReaction(messageId: String, emotion: Emoji) {
        // Runs in viewModelScope, so the reaction work is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            AddEmojiReactionCoroutine(this@BaseChatMessageViewModel, messageId, emotion).run()
        }
    }

    /**
     * 重置定位并重新加载最新消息
     */
    fun reloadLatestMessages(): Boolean {
        // aroundId is cleared even when nothing reloads. Returns false without loading when
        // paging.before is null; otherwise it reloads the newest page and returns true.
        aroundId = ""
        if (paging.before == null) {
            return false
        }

        onLoadData()

        return true
    }

    /**
     * 当前定位的消息ID
     */
    fun currentAroundId(): String = aroundId

    /**
     * 消息发往的频道
     */
    fun currentReceiverId(): String = channelId

    /**
     * 定位到一条还未加载的消息：以它为中心重新加载，加载完成后列表滚动到它
     */
    fun scrollToMessage(messageId: String) {
        // The reload replaces the whole list through handlePage type 0; aroundId keeps this id for
        // later reloads until it is reset.
        aroundId = messageId
        onLoadData()
    }

    /**
     * 是否正在加载首页
     */
    fun isLoading(): Boolean = loading

    fun getFirstNewMessageId(): String? = firstNewMessageId

    fun setFirstNewMessageId(messageId: String?) {
        firstNewMessageId = messageId
    }

    fun getMultipleSelectMode(): MutableLiveData<Boolean> = multipleSelectMode

    /**
     * 获取预览消息ID
     */
    fun drainPreviewImages(): List<PreviewItem> {
        // Appends extraPreviewImages onto previewImages itself and empties the extras. The
        // returned list is previewImages, not a copy.
        val imageData = previewImages
        imageData.addAll(extraPreviewImages)
        extraPreviewImages.clear()
        return imageData
    }

    /**
     * 查找预览消息
     */
    fun findPreviewIndex(messageId: String): Int? {
        // Returns the index of the first preview whose messageId matches, or null.
        previewImages.forEachIndexed { index, previewImageInfo ->
            if (messageId == (previewImageInfo as PreviewImageInfo).messageId) {
                return index
            }
        }
        return null
    }

    /**
     * 移除预览图片
     */
    fun releaseImage(messageId: String) {
        // Removes only the first matching preview; no match does nothing.
        findPreviewIndex(messageId)?.let {
            previewImages.removeAt(it)
        }
    }

    /**
     * 选择图片
     */
    fun sendPictures(result: List<LocalMedia>) {
        // Each picked item becomes its own file send, one after another on IO. Images send their
        // compressed path and other types androidQToPath; the item size is passed in both size
        // positions.
        viewModelScope.launch(ErrorReporter.createHandler()) {
            withContext(Dispatchers.IO) {
                result.forEach {
                    val attachment = Attachment(
                        it.fileName,
                        null,
                        it.width,
                        it.height,
                        null,
                        it.mimeType,
                        it.size,
                        it.size,
                        if (MimeType.eqImage(it.mimeType)) {
                            it.compressPath
                        } else {
                            it.androidQToPath
                        }
                    )
                    // 发送图片
                    sendMessageInternal(SendFileMessageParams(attachment = attachment))
                }
            }
        }
    }

    private suspend fun sendMessageCoroutine(params: SendMessageParams) {
        withContext(Dispatchers.IO) {
            sendMessage(params)
        }
    }

    /**
     * Appends vm and posts change type 0 through notifyMessageAdded; onLoadData calls it on the
     * main thread.
     */
    private fun addMessageCoroutine(vm: MessageVm) {
        messages.add(vm)
        notifyMessageAdded(vm, 0)
    }

    /**
     * 通知列表 vm 所在位置发生了 type 类变化
     */
    private fun notifyMessageAdded(vm: MessageVm, @ItemChangedType type: Int) {
        // indexOf gives the first index of an equal element, or -1 if vm is not in messages.
        vm.pos = messages.indexOf(vm)
        updateView(vm, type)
    }

    /**
     * 服务器返回的消息：渲染后记下，文本消息按 id 留在 textMessages 里
     */
    inner class MessageStore {
        /**
         * Renders the item, collecting an image preview into pendingPreviewImages, then keeps one
         * TextVm per id in textMessages. An earlier entry with the same id is removed and the new
         * one goes to the end.
         */
        fun update(message: MessageVm) {
            prepareMessage(message)
            if (message is TextVm) {
                textMessages.removeAll { it.id == message.id }
                textMessages.add(message)
            }
        }
    }
}
