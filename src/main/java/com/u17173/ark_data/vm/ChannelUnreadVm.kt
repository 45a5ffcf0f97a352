package com.u17173.ark_data.vm

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * 频道未读信息
 *
 * @param lastUnreadId 第一条未读消息的 id
 * @param lastBadgeMessageId 最近一条提到你的消息 id
 */
@Parcelize
data class ChannelUnreadVm(
    var id: String? = null,
    var badgeUnreadCount: Int = 0,
    var normalUnreadCount: Int = 0,
    var lastUnreadId: String? = null,
    var lastBadgeMessageId: String? = null
) : Parcelable, Serializable
