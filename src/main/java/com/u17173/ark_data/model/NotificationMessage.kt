package com.u17173.ark_data.model

import java.io.Serializable

/**
 * 用户频道推送的通知消息（提到你等），与 NotificationPrivateChatMessage 同形
 */
data class NotificationMessage(
    var channel: Channel? = null,
    var user: ServerUser? = null,
    var content: String? = null
) : Serializable
