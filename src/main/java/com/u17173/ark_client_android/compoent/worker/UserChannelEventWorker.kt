/*
 * A WorkManager task that, if the session has a user id, passes that id to the chat channel. It
 * then installs a handler that wraps each NotificationMessage in a NotificationEvent and posts it
 * through a.a. The channel is read lazily and may be null, in which case nothing is set. doWork
 * returns success in every case.
 */
package com.u17173.ark_client_android.compoent.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.u17173.ark_data.model.NotificationMessage
import f.l.a.a
import app.chat.events.NotificationHolder as NotificationEvent
import app.data.UserSession as UserManager
import chat.socket.SocketManager as ChannelManager
import chat.socket.ChatChannel as UserChannel

class UserChannelEventWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    /**
     * Renames the generated getter so it does not clash on the JVM with the explicit
     * getChannelClient().
     */
    @get:JvmName("getChannelClientLazy")
    private val channelClient by lazy(
            ChannelClientProvider()
    )

    override fun doWork(): Result {
        // Only join the user channel and listen for notifications when a user id is present
        UserManager.instance.getUserId()?.let {
            getChannelClient()?.setUserId(it)
            getChannelClient()?.setGeneralMessageHandler(NotificationPoster())
        }
        return Result.success()
    }


    fun getChannelClient(): UserChannel? {
        return channelClient
    }


    /**
     * Used as the lazy initializer, so ChannelManager.chatChannel is read once per worker, and a
     * null result is kept.
     */
    class ChannelClientProvider : () -> UserChannel? {
        override fun invoke(): UserChannel? {
            return ChannelManager.chatChannel
        }
    }

    class NotificationPoster : (NotificationMessage) -> Unit {
        override fun invoke(message: NotificationMessage) {
            a.a(NotificationEvent::class.java).post(NotificationEvent(message))
        }
    }
}
