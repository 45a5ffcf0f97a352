package com.u17173.ark_data.vm

/**
 * 邀请链接的预览
 */
data class InviteEmbedVm(
    var inviteCode: String? = null,
    var serverIcon: String? = null,
    var serverTitle: String? = null,
    var serverMemberCount: Int = 0
)
