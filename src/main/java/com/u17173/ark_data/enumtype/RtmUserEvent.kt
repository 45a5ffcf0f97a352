/*
 * Names of events the server sends on the user rtm channel when a latest chat message or latest
 * message is created.
 */
package com.u17173.ark_data.enumtype

/**
 * rtm, user频道 服务端发来的事件类型
 */
annotation class RtmUserEvent {
    companion object {
        const val NOTIFICATION_LATEST_CHAT_MESSAGE_CREATED = "notification_latest_chat_message_created"
        const val NOTIFICATION_LATEST_MESSAGE_CREATED = "notification_latest_message_created"
    }
}
