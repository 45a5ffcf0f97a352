package com.u17173.ark_data.model

/**
 * 服务器图标
 *
 * @param format 图标格式
 * @param width 图标宽度
 * @param height 图标高度
 * @param key 图标OSS key
 *
 */
data class Icon(var format: String?, var width: Int?, var height: Int?, var key: String?)
