package com.u17173.ark_data.model

/**
 * 邀请页
 *
 * @param id 邀请人id
 * @param invitor 邀请人
 * @param server 邀请的服务器
 * @param isJoined 是否加入服务器
 * @param inviteCode 邀请码
 * @param isVisited 加入服务器勾选过不再提示快捷加入服务器
 *
 */
data class InviteInfo(
    var id: String?,
    var invitor: User?,
    var server: Server?,
    var isJoined: Boolean = false,
    var inviteCode: String?,
    var isVisited: Boolean = false
)
