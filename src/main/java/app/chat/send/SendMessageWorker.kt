/*
 * Keeps one send queue per channel id and drains each queue on a background IO coroutine. enqueue
 * creates or reuses a channel's Task, and submit adds messages to it, starting the loop only if it
 * is not already running. The loop takes one message at a time and picks a sender by the exact
 * class of its params. For a file result it records the attachment url against the returned id,
 * then posts a PendingSendHolder event.
 */
package app.chat.send

import android.text.TextUtils
import app.chat.events.PendingSendHolder
import app.chat.send2.FileMessageSender
import app.chat.send2.MessageSender
import app.chat.send2.MessageSenderImpl
import app.chat.send2.StickerMessageSender
import app.db.MessageFileDao
import app.net.ErrorReporter
import app.remote.api.MessageRepositoryImpl
import app.remote.api.UploadSourceImpl
import app.util.DebugLog
import com.u17173.ark_data.model.MessageFile
import com.u17173.ark_data.model.SendFileMessageParams
import com.u17173.ark_data.model.SendMessageParams
import com.u17173.ark_data.model.SendStickerMessageParams
import com.u17173.ark_data.model.SendTextMessageParams
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.SendPendingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.bus.EventBus
import java.util.Queue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque

/**
 * 消息发送队列
 */
object SendMessageWorker {

    private val openChannelId: String? by lazy(OpenChannelIdGetter)

    /**
     * Maps a channel id to its Task. Entries are never removed here, so each later enqueue reuses
     * the same Task and queue.
     */
    private val tasks = hashMapOf<String, Task>()

    private val database: MessageFileDao by lazy(DatabaseGetter)

    private val channelDao: MessageRepositoryImpl by lazy(ChannelDaoGetter)

    private val fileDao: UploadSourceImpl by lazy(FileDaoGetter)

    /**
     * Building this map reads channelDao and fileDao, so both lazy getters run when the object is
     * first initialised. Lookup uses the exact runtime class, so a subclass of these params finds
     * no sender.
     */
    private val paramHandlers = hashMapOf<Class<out SendMessageParams>, MessageSender>(
        Pair(SendFileMessageParams::class.java, FileMessageSender(channelDao, fileDao)),
        Pair(SendTextMessageParams::class.java, MessageSenderImpl(channelDao)),
        Pair(SendStickerMessageParams::class.java, StickerMessageSender(channelDao))
    )

    private class Task {

        // Each submit overwrites this value, and events carry the most recent channel id given.
        var channelId: String = ""

        val pendingQueue: BlockingQueue<SendPendingMessage> = LinkedBlockingDeque<SendPendingMessage>()

        private val sendingMessages = ArrayList<SendPendingMessage>()

        var isRunning = false

        fun startWork() {
            CoroutineScope(Dispatchers.IO).launch {
                while (true) {
                    // The loop ends once the queue is empty; the next submit starts it again.
                    val message = synchronized(this@Task) {
                        // Clearing isRunning under the same lock that submit holds means a submit
                        // arriving after an empty poll always sees false and starts a new loop.
                        pendingQueue.poll().also { if (it == null) isRunning = false }
                    } ?: break

                    // A message whose params type has no sender is dropped without any event.
                    val messageHandler = paramHandlers[message.sendMessageParams::class.java] ?: continue

                    val fileMessageParams = message.sendMessageParams as? SendFileMessageParams
                    // The url is read before sending. For text or sticker params it is null, so no
                    // file record is written.
                    val stickerUrl = fileMessageParams?.attachment?.url

                    try {
                        val vm = messageHandler.sendMessage(message.sendMessageParams)
                        // A null result drops the message with no record and no event.
                        if (vm == null) continue

                        message.uploMessageVm = vm

                        DebugLog.log("SendMessageWorker", "doWork")

                        /**
                         * 记录附件url和消息id的对应关系
                         */
                        if (message.uploMessageVm is FileVm && stickerUrl.isNullOrEmpty().not()) {
                            // 用发送成功得到的服务端id
                            val messageId = message.uploMessageVm?.id
                            // The insert is awaited inside the coroutine, so it finishes before
                            // the event is posted.
                            SendMessageWorker.uploadFile(messageId, stickerUrl)
                        }

                        EventBus.get(PendingSendHolder::class.java).post(PendingSendHolder(message, channelId))
                    } catch (e: Exception) {
                        // The loop continues with the next message after a failure, and the failed
                        // one is not queued again.
                        ErrorReporter.report(e)
                    }
                }
            }
        }

        /**
         * 清空发送队列
         */
        fun clearQueue() {
            // Removes only waiting messages. One the loop has already polled still goes through
            // sending.
            pendingQueue.clear()
        }

        @Synchronized
        fun submit(summitMessages: Queue<SendPendingMessage>, channelId: String) {
            this.channelId = channelId
            pendingQueue.addAll(summitMessages)
            if (!isRunning) {
                // 先标记为运行中，防止再次调用start
                isRunning = true
                startWork()
            }
        }
    }

    /**
     * 取消
     */
    fun cancel(channelId: String) {
        if (tasks.containsKey(channelId)) {
            tasks[channelId]!!.clearQueue()
        }
    }

    fun getQueue(channelId: String): BlockingQueue<SendPendingMessage>? {
        if (tasks.containsKey(channelId)) {
            // Returns the live queue, so anything the caller changes affects what the loop sends.
            return tasks[channelId]!!.pendingQueue
        }

        return null
    }

    /**
     * 持久化一份消息对应的本地文件记录
     */
    suspend fun uploadFile(messageId: String?, url: String?) {
        // 内存到数据库持久化
        val messageIdLong = when (messageId) {
            // A non-numeric id also becomes null: "42" gives 42, while "abc" gives null and
            // nothing is stored.
            null -> null
            else -> messageId.toLongOrNull()
        }

        if (messageIdLong != null && !TextUtils.isEmpty(url)) {
            val messageFile = MessageFile(messageIdLong, url.orEmpty())

            database.insertMessageFile(messageFile)
        }
    }

    fun enqueue(summitMessages: Queue<SendPendingMessage>, channelId: String) {
        // An empty batch creates no Task and starts nothing.
        if (summitMessages.isEmpty()) {
            return
        }

        if (tasks.containsKey(channelId)) {
            tasks[channelId]!!.submit(summitMessages, channelId)
        } else {
            val task = Task()
            task.submit(summitMessages, channelId)

            // The map entry is added after submit has already launched the loop.
            tasks[channelId] = task
        }
    }
}
