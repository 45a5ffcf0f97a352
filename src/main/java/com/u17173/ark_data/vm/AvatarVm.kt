package com.u17173.ark_data.vm

/**
 * 消息发送者的头像与显示名
 *
 * @param alias 显示名（服务器昵称优先）
 */
data class AvatarVm(
    var userId: String?,
    var avatar: String?,
    var alias: String?
)
