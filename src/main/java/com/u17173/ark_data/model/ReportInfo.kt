package com.u17173.ark_data.model

/**
 * 举报内容
 *
 * @param name 举报类型
 * @param info 补充说明
 */
data class ReportInfo(
    var name: String,
    var info: String
)
