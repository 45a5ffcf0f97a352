package com.u17173.ark_data.model

/**
 * 修改自己在服务器内的昵称
 */
data class ServerModifyAlias(var alias: String)
