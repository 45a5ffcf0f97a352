/*
 * Hands the whole ChannelInfoVm object to N under "channelInfoParams", rather than passing strings
 * through Q, then calls B().
 */
package app.navigation.page

import com.u17173.ark_data.vm.ChannelInfoVm

/**
 * 频道信息
 */
interface ChannelChatInfoRouter {
    companion object {
        fun openChannelChatInfo(channelInfo: ChannelInfoVm) {
            f.a.a.b.e.a.c().a("/page/channel/chat/info").N("channelInfoParams", channelInfo).B()
        }
    }
}
