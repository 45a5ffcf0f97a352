package com.u17173.ark_data.model

/**
 * 单个频道的通知开关
 */
data class PostUpdateNotifiedBody(
    var needNotified: Boolean
)
