package com.u17173.ark_data.model

import com.u17173.ark_data.enumtype.FileDownState
import java.io.File

/**
 * 下载文件信息
 *
 * @param state [FileDownState]
 * @param file 文件对象
 * @param error 错误信息
 * @param progress 下载进度
 *
 */
data class FileDownInfo(
    @FileDownState var state: Int,
    var file: File? = null,
    var error: Throwable? = null,
    var progress: Int = 0
)
