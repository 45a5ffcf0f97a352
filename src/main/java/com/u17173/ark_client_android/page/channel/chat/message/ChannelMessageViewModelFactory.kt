/*
 * Builds the channel message list view model from the services, ids, database access and unread
 * details given to this factory, holding them until the framework asks for an instance.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.db.MessageFileDao
import app.remote.api.MessageApi
import app.remote.api.UploadSource

/**
 * 消息列表页 ViewModel 的工厂类.
 */
class ChannelMessageViewModelFactory(
        // 消息相关 service
        private val messageService: MessageApi,
        // 上传相关 service
        private val uploadService: UploadSource,
        // 定位消息 id
        private val aroundId: String,
        // 当前的频道 id
        private val channelId: String,
        private val messageFileDao: MessageFileDao, // 数据库的messageFile表
        // 当前服务器的id
        private val serverId: String,
        // 消息未读信息
        private val latestUnreadId: String,
        private val unreadSize: Int
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Ignores modelClass and passes channelId ahead of aroundId, the reverse of this factory's
        // own parameter order.
        return ChannelMessageViewModel(messageService, uploadService, channelId, aroundId, messageFileDao, serverId, latestUnreadId, unreadSize) as T
    }
}
