package com.u17173.ark_data.vm

import android.graphics.Bitmap

/**
 * 频道聊天分享图底部：邀请码/暗号与二维码
 */
data class InviteMessageBottom(
    var inviteCode: String? = null,
    var secretCode: String? = null,
    var qrBitmap: Bitmap? = null,
    var user: UserVm? = null,
    var continuous: Boolean = false
)
