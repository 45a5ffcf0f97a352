package com.u17173.ark_data.vm

import android.graphics.Bitmap

/**
 * 邀请页分享的内容
 *
 * @param qrBitmap 邀请链接的二维码
 */
data class ShareInviteServerInfo(
    var serverVm: ServerVm,
    var inviteCode: String,
    var qrBitmap: Bitmap?
)
