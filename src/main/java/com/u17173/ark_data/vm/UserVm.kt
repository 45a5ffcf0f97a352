package com.u17173.ark_data.vm

import com.u17173.ark_data.enumtype.UserType
import com.u17173.ark_data.model.Role

/**
 * 消息行里的发送者
 *
 * @param type UserType：0 订阅频道，1 系统，2 普通成员，3 置顶提醒
 * @param showUser 是否显示头像与昵称；与上一条连续的消息不显示
 * @param showRole 昵称旁显示的角色徽章
 *
 * The second constructor takes the mapper's names: isOnline is online and badgeRole is showRole.
 */
data class UserVm(
    @UserType
    var type: Int,
    var avatarVm: AvatarVm?,
    var showUser: Boolean = true,
    var districtLabel: String? = null,
    var username: String? = null,
    var gender: String? = null,
    var online: Boolean = false,
    var roles: List<Role>? = null,
    var showRole: Role? = null
) {
    constructor(
        type: Int,
        avatarVm: AvatarVm?,
        districtLabel: String?,
        username: String?,
        gender: String?,
        isOnline: Boolean,
        roles: List<Role>?,
        badgeRole: Role? = null
    ) : this(
        type = type,
        avatarVm = avatarVm,
        districtLabel = districtLabel,
        username = username,
        gender = gender,
        online = isOnline,
        roles = roles,
        showRole = badgeRole
    )
}
