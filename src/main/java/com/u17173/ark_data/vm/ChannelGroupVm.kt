package com.u17173.ark_data.vm

/**
 * 频道分组
 *
 * @param items 分组内的频道
 * @param expanded 是否展开
 */
data class ChannelGroupVm(
    var id: String = "",
    var title: String? = null,
    var items: MutableList<ChannelVm> = mutableListOf(),
    var expanded: Boolean = false
)
