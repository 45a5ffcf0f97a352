package com.u17173.ark_data.model

/**
 * Every field except defaultIsCollapsed is nullable, so callers must handle missing values.
 */
data class ChannelCategory(
        var id: String?,
        var postion: Int?,
        var serverId: String?,
        var title: String?,
        var channels: List<Channel>?,
        var defaultIsCollapsed: Boolean
)
