package app.channel.mapper

import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.vm.ChannelUnreadVm
import com.u17173.ark_data.vm.ChannelVm

class ChannelMapper {
    companion object {
        /**
         * A channel restricted to some roles (denyAny) is private, and its settings body carries those roles with
         * permission type 2; an open one has type 0 and no role ids. Ids that are not numbers are sent as -1.
         */
        fun toChannelVm(channel: Channel): ChannelVm {
            val visit = channel.permissionOverride?.visitChannel
            val create = channel.permissionOverride?.createMessage
            return ChannelVm(
                id = channel.id,
                title = channel.title,
                intro = channel.intro,
                needNotified = channel.needNotified,
                subscribed = channel.isSubscribeChannel,
                `private` = visit?.denyAny == true,
                unread = channel.unread?.let {
                    ChannelUnreadVm(channel.id, it.badgeUnreadCount, it.normalUnreadCount, it.lastUnreadId, it.lastBadgeMessageId)
                },
                createChannelBody = CreateChannelBody(
                    title = channel.title,
                    intro = channel.intro,
                    createMessageRoleIds = roleIds(create?.denyAny, create?.allowRoleIds),
                    visitChannelRoleIds = roleIds(visit?.denyAny, visit?.allowRoleIds),
                    isSubscribeChannel = channel.isSubscribeChannel,
                    hideWhenDenyVisit = channel.hideWhenDenyVisit,
                    createMessagePermissionType = if (create?.denyAny == true) 2 else 0,
                    visitPermissionType = if (visit?.denyAny == true) 2 else 0
                )
            )
        }

        fun toChannelVms(channels: List<Channel>): List<ChannelVm> = channels.map { toChannelVm(it) }

        /**
         * Copies what a channel edit changes from newChannel onto the listed channel, in place.
         */
        fun copyChannelState(channel: ChannelVm, newChannel: ChannelVm) {
            channel.title = newChannel.title
            channel.intro = newChannel.intro
            channel.subscribed = newChannel.subscribed
            channel.`private` = newChannel.`private`
            channel.createChannelBody = newChannel.createChannelBody
        }

        private fun roleIds(denyAny: Boolean?, allowRoleIds: List<String>?): ArrayList<Int> =
            if (denyAny == true) ArrayList(allowRoleIds.orEmpty().map { it.toIntOrNull() ?: -1 }) else ArrayList()
    }
}
