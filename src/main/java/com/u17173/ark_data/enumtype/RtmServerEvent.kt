/*
 * String names of events the server sends over rtm: watch and unwatch, users joining or leaving,
 * URL parsing, presence diffs, new, deleted and pinned messages, and channel or category updates.
 * MESSAGE_DELETE and MESSAGES_DELETE differ by one letter.
 */
package com.u17173.ark_data.enumtype

/**
 * rtm，服务端发来的事件类型
 */
annotation class RtmServerEvent {
    companion object {
        const val WATCH = "watch"
        const val USER_LEAVE = "user_leave"
        const val USER_JOIN = "user_join"
        const val PARSE_URL = "parse_url"
        const val UN_WATCH = "unwatch"
        const val PRESENCE_DIFF = "presence_diff"
        const val NEW_MESSAGE = "new_message"
        const val UPDATE_CHANNELS = "update_channels"
        const val UPDATE_CATEGORIES = "update_categories"
        const val MESSAGE_DELETE = "message_deleted"
        const val MESSAGES_DELETE = "messages_deleted"
        const val PINNED_MESSAGE = "pinned_message"
    }
}
