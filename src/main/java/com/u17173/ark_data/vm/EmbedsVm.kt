package com.u17173.ark_data.vm

/**
 * 消息里一个链接的预览，与 Embed 同形：邀请链接或普通链接
 */
data class EmbedsVm(
    var invite: InviteEmbedVm? = null,
    var normal: NormalEmbedVm? = null
)
