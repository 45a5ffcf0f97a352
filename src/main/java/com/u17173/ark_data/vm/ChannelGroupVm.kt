package com.u17173.ark_data.vm

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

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
    // its own setter name: BaseExpandNode's isExpanded already has setExpanded
    @set:JvmName("setGroupExpanded")
    var expanded: Boolean = false
) : BaseExpandNode() {

    /** The group's channels are its rows in the channel lists' node adapters. */
    @Suppress("UNCHECKED_CAST")
    override val childNode: MutableList<BaseNode>
        get() = items as MutableList<BaseNode>
}
