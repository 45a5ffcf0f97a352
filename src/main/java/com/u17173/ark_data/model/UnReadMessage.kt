package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 频道未读信息
 *
 * @param badgeUnreadCount 提到你的未读数
 * @param normalUnreadCount 普通未读数
 * @param lastUnreadId 第一条未读消息的 id
 * @param lastBadgeMessageId 最近一条提到你的消息 id
 */
@Parcelize
data class UnReadMessage(
    var badgeUnreadCount: Int = 0,
    var normalUnreadCount: Int = 0,
    var lastUnreadId: String? = null,
    var lastBadgeMessageId: String? = null
) : Parcelable
