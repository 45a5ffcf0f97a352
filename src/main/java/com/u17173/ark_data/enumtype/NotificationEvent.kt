/*
 * String identifiers for notification kinds: private chat messages and mentions of the user.
 */
package com.u17173.ark_data.enumtype

/**
 * 通知类型
 */
annotation class NotificationEvent {
    companion object {

        /**
         * 私聊消息通知
         */
        const val PRIVATE_CHAT = "chat_message"

        /**
         * 提到你的通知
         */
        const val MENTION_USER = "mention_user"
    }
}
