package com.u17173.ark_data.vm

import android.os.Parcelable
import com.chad.library.adapter.base.entity.node.BaseNode
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.ServerUser
import kotlinx.android.parcel.Parcelize

/**
 * 频道
 *
 * @param categoriesId 所在分组 id
 * @param categoriesTitle 所在分组名
 * @param ownerId 创建者 id
 * @param subscribed 是否为订阅频道
 * @param canVisited 当前用户能否进入
 * @param canCreateMessage 当前用户能否发言
 * @param private 是否仅部分角色可见
 * @param createChannelBody 频道的设置，修改频道时原样带回
 * @param userAlias 当前用户在服务器内的昵称
 */
@Parcelize
data class ChannelVm(
    var id: String? = null,
    var title: String? = null,
    var intro: String? = null,
    var serverId: String? = null,
    var categoriesId: String? = null,
    var categoriesTitle: String? = null,
    var ownerId: String? = null,
    var members: List<ServerUser>? = null,
    var memberCount: Int = 0,
    var onlineCount: Int = 0,
    var roles: List<Role>? = null,
    var permissions: ArrayList<PermissionVm>? = null,
    var needNotified: Boolean = false,
    var subscribed: Boolean = false,
    var canVisited: Boolean = true,
    var canCreateMessage: Boolean = true,
    var `private`: Boolean = false,
    var unread: ChannelUnreadVm? = null,
    var createChannelBody: CreateChannelBody = CreateChannelBody(),
    var userAlias: String? = null,
    var pos: Int = 0
) : BaseNode(), Parcelable {

    /** A channel is a leaf row in the channel lists' node adapters. */
    override val childNode: MutableList<BaseNode>?
        get() = null
}
