package com.u17173.ark_data.model

/**
 * 用户登录成功信息.
 */
data class LoginUser(
    var token: String,
    val user: User,
    var action: String
)
