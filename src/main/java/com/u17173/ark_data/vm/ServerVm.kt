/*
 * Holds a server for the UI: the five constructor values are required, while the rest are mutable
 * properties with defaults, set after construction. Because they are declared in the class body,
 * those properties are left out of equals, hashCode, copy and toString.
 */
package com.u17173.ark_data.vm

import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.ServerUser

/**
 * 服务器
 *
 * @param members 最近在线的成员
 * @param serverAdministrator 群主 id
 * @param defaultChannelId 新成员默认到达的频道
 * @param defaultReachedChannelId 欢迎消息发送的频道
 * @param serverUserAlias 当前用户在服务器内的昵称
 * @param rolesPreview 角色预览，群主在最前
 * @param selceted 列表中是否选中
 */
data class ServerVm(
    var id: String?,
    var title: String?,
    var intro: String?,
    var icon: String?,
    var members: List<ServerUser>?
) {
    /**
     * Starts with remindState 3, meaning nothing unread, until real counts are assigned.
     */
    var serverUnread: ServerUnreadVm = ServerUnreadVm()
    var memberCount: Int = 0
    var onlineCount: Int = 0
    var channelCount: Int = 0
    var tagId: String = ""
    var tagTitle: String = ""
    var joined: Boolean = false
    var defaultChannelId: String = ""
    var defaultChannelTitle: String = ""
    /**
     * Nullable, unlike defaultChannelId, which defaults to an empty string.
     */
    var defaultReachedChannelId: String? = null
    var defaultReachedChannelTitle: String = ""
    /**
     * Holds the owner's id rather than a user object; empty until assigned.
     */
    var serverAdministrator: String = ""
    var secretCode: String? = null
    var inviteCode: String? = null
    var defaultRoleName: String = ""
    var searchType: Int = 0
    var rejectVisitor: Boolean = false
    var serverUserAlias: String? = null
    /**
     * Null until a validation is assigned; its validateType then chooses the question form.
     */
    var serverValidationVm: ServerValidationVm? = null
    var cover: String? = null
    /**
     * Reuses Server.Link, which is Parcelable.
     */
    var links: MutableList<Server.Link> = mutableListOf()
    var official: Boolean = false
    var officialLabel: String? = null
    var rolesPreview: MutableList<RolePreviewVm> = mutableListOf()
    var permissions: ArrayList<PermissionVm>? = null
    var roles: List<Role>? = null
    var channelGroupVm: List<ChannelGroupVm>? = null
    var selceted: Boolean = false
    var pos: Int = 0

    /**
     * Reads official under an is-prefixed name, so the two never differ.
     */
    val isOfficial: Boolean
        get() = official

    /**
     * 服务器的未读状态
     *
     * @param remindState RemindState：0 有提到你的未读，1 有普通未读，3 无
     */
    data class ServerUnreadVm(
        var id: String = "",
        var badgeUnreadCount: Int = 0,
        var normalUnreadCount: Int = 0,
        var remindState: Int = 3
    )

    /**
     * 一个角色及其成员预览
     *
     * @param newCustomed 本地构建的群主项为 true
     */
    data class RolePreviewVm(
        var badgeColor: String? = null,
        var id: String? = null,
        var name: String? = null,
        var userCount: Int = 0,
        var users: List<ServerUser>? = null,
        var newCustomed: Boolean = false
    ) {
        /**
         * The owner entry, which is the one built locally.
         */
        val isAdministrator: Boolean
            get() = newCustomed
    }
}
