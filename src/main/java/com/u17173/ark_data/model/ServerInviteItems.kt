package com.u17173.ark_data.model

/**
 * 服务器的邀请码列表
 */
data class ServerInviteItems(
    var inviteList: MutableList<InviteItem> = mutableListOf()
) {
    /**
     * @param invitor 邀请人
     * @param count 已使用次数
     */
    data class InviteItem(
        var id: String = "",
        var inviteCode: String = "",
        var count: Int = 0,
        var invitor: User
    )
}
