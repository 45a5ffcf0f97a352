package com.u17173.ark_data.model

/**
 * 发送验证码的结果
 */
data class SendVerifyCodeResult(
    var success: Boolean = false
)
