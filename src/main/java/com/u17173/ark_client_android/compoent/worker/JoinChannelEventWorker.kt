/*
 * Background work that, when a login token exists, connects the socket and then joins each server
 * id cached under "loaded_server_ids", stores the current user id on the chat channel and installs
 * a handler for general messages. The two private provider objects are passed to lazy, so each
 * worker reads the socket channels on first use inside doWork, which happens only after connect
 * has run. Both returns report success, so a missing token or channel does not ask WorkManager to
 * retry.
 */
package com.u17173.ark_client_android.compoent.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.u17173.ark_data.model.NotificationMessage
import f.k.a.a
import app.data.UserSession as ChatSdk
import chat.socket.ServerChannel as ChannelService
import chat.socket.ChatChannel as ServerService
import chat.socket.SocketManager as ServiceManager
import app.chat.events.NotificationHolder as NotificationEvent

private object ServerServiceProvider : () -> ServerService? {
    override fun invoke(): ServerService? = ServiceManager.chatChannel
}

private object ChannelServiceProvider : () -> ChannelService? {
    override fun invoke(): ChannelService? = ServiceManager.serverChannel
}

class JoinChannelEventWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    /**
     * Caches the first value the provider returns for the lifetime of this worker instance.
     */
    private val serverServiceLazy = lazy(ServerServiceProvider)

    private val serverService: ServerService? get() = serverServiceLazy.value

    private val channelServiceLazy = lazy(ChannelServiceProvider)

    private val channelService: ChannelService? get() = channelServiceLazy.value

    override fun doWork(): Result {
        // Without a token nothing is connected or joined, and the work still counts as done.
        val token = ChatSdk.getToken() ?: return Result.success()
        // a new socket (after a reconnect) comes with new channels, so the topics are joined after it
        ServiceManager.connect(token)
        (CacheProvider.getInstance().globalCache.get("loaded_server_ids") as? HashSet<String>)?.forEach {
            // When the cache entry is absent or not a HashSet, the safe cast gives null and no
            // channel is joined.
            channelService?.joinChannel(it)
        }
        // The user id is stored only when one is available; the handler below is installed either
        // way.
        ChatSdk.getUserId()?.let { serverService?.setUserId(it) }
        serverService?.setGeneralMessageHandler(JoinEventPublisher)
        return Result.success()
    }

    // Forwards every incoming notification to the event bus
    private object JoinEventPublisher : (NotificationMessage) -> Unit {

        /**
         * Wraps each message in a NotificationEvent and posts it on the object a.b returns for
         * that class.
         */
        override fun invoke(p1: NotificationMessage) {
            postJoinEvent(p1)
        }

        fun postJoinEvent(it: NotificationMessage) {
            a.b(NotificationEvent::class.java).post(NotificationEvent(it))
        }
    }
}
