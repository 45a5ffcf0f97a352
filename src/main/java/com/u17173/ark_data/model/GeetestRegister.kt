package com.u17173.ark_data.model

/**
 * 滑动验证码所需参数，会话校验用的唯一凭证
 *
 * @param challenge 极验初始化参数
 *
 */
data class GeetestRegister(
    val challenge: String
)
