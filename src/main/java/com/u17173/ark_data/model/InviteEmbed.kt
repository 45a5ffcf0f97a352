package com.u17173.ark_data.model

/**
 * 邀请信息
 *
 * @param id 邀请 id
 * @param inviteCode 邀请码
 * @param invitor 邀请者
 * @param isJoined 当前用户是否加入该服务器
 * @param server 被邀请加入的服务器信息
 *
 */
data class InviteEmbed(
    var id: String = "",
    var inviteCode: String = "",
    var invitor: User? = null,
    var isJoined: Boolean = false,
    var server: Server? = null
)
