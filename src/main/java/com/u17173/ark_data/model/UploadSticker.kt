package com.u17173.ark_data.model

/**
 * 上传自定义贴纸
 *
 * @param key 图片上传后的 key
 */
data class UploadSticker(var key: String)
