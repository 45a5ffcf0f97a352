package com.u17173.ark_data.model

/**
 * 激活码
 *
 * @param inviteCode 激活码
 *
 */
data class InviteCode(
    var inviteCode: String?
)
