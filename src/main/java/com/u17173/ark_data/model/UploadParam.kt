package com.u17173.ark_data.model

/**
 * 七牛上传凭证
 */
data class UploadParam(
    var uptoken: String? = null
)
