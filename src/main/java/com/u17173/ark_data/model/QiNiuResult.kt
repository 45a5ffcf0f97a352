package com.u17173.ark_data.model

import com.qiniu.android.http.ResponseInfo

/**
 * 七牛上传结果
 *
 * @param info 七牛的响应信息
 * @param path 本地文件路径
 * @param mimeType 文件 MIME 类型
 * @param key 远程保存的 key
 */
data class QiNiuResult(
    var info: ResponseInfo?,
    var path: String,
    var mimeType: String,
    var key: String
)
