package com.u17173.ark_data.vm

/**
 * 表情面板底部的一个分类图标：最近表情、收藏贴纸或一个贴纸包
 *
 * @param postion 在面板中的序号
 * @param key 图标 OSS key
 * @param format 图标格式
 * @param isAnimated 是否为动图贴纸包
 */
data class IconVm(
    var id: String,
    var postion: Int,
    var selected: Boolean,
    var key: String? = null,
    var name: String? = null,
    var title: String? = null,
    var format: String? = null,
    var isAnimated: Boolean = false
)
