package com.u17173.ark_data.vm

import com.u17173.ark_data.model.MinAppLink

/**
 * 服务器的频道列表
 *
 * @param minappLink 服务器绑定的小程序入口
 */
data class ChannelGroupPageVm(
    var channelGroupList: List<ChannelGroupVm> = emptyList(),
    var minappLink: MinAppLink? = null
)
