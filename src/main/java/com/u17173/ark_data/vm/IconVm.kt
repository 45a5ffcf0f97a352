package com.u17173.ark_data.vm

/**
 * 表情面板底部的一个分类图标：最近表情、收藏贴纸或一个贴纸包
 *
 * @param postion 在面板中的序号
 * @param emoji 是否为表情分类（其余为贴纸）
 * @param key 图标 OSS key
 * @param format 图标格式
 * @param isAnimated 是否为动图贴纸包
 */
data class IconVm(
    var id: String,
    var postion: Int,
    var emoji: Boolean,
    var key: String? = null,
    var name: String? = null,
    var title: String? = null,
    var format: String? = null,
    var isAnimated: Boolean = false
) {
    /**
     * 是否为当前选中的分类
     */
    var selected: Boolean = false
}
