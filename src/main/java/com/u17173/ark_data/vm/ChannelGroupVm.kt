package com.u17173.ark_data.vm

/**
 * 频道分组
 *
 * @param items 分组内的频道
 * @param isCollapsed 是否折叠
 */
data class ChannelGroupVm(
    var id: String = "",
    var title: String? = null,
    var items: MutableList<ChannelVm> = mutableListOf(),
    var isCollapsed: Boolean = false
)
