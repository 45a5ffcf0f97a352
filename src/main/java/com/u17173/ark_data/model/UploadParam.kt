package com.u17173.ark_data.model

/**
 * 七牛上传凭证
 *
 * @param fsizeLimit 单个文件的大小上限（字节）
 */
data class UploadParam(
    var uptoken: String? = null,
    var fsizeLimit: Long? = null
)
