package com.u17173.ark_data.vm

import android.os.Parcelable
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.ServerUser
import kotlinx.android.parcel.Parcelize

/**
 * 频道详情页的参数，经 Intent（channelInfoParams）传递
 *
 * @param members 预览的成员（最多 9 个）
 * @param categoryId 所在分组 id
 * @param hasChannelManager 当前用户能否管理频道
 */
@Parcelize
data class ChannelInfoVm(
    var id: String,
    var serverId: String,
    var members: ArrayList<ServerUser>,
    var title: String,
    var needNotified: Boolean,
    var memberCount: Int,
    var categoryId: String,
    var ownerId: String?,
    var hasChannelManager: Boolean,
    var intro: String,
    var createChannelBody: CreateChannelBody
) : Parcelable
