package app.channel.mapper

import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.ChannelCategory
import com.u17173.ark_data.model.ChannelCategoryWithPermission
import com.u17173.ark_data.vm.ChannelGroupPageVm
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm

class ChannelGroupMapper {
    companion object {
        /**
         * A category with its channels, each bound to it and to the category's server; a category not collapsed by
         * default starts expanded.
         */
        fun toChannelGroupVm(category: ChannelCategory): ChannelGroupVm {
            return ChannelGroupVm(
                id = category.id ?: "",
                title = category.title,
                expanded = !category.defaultIsCollapsed
            ).also { group ->
                category.channels.orEmpty().forEach { channel ->
                    group.items.add(ChannelMapper.toChannelVm(channel).also {
                        it.serverId = category.serverId
                        bindChannel(it, group)
                    })
                }
            }
        }

        fun toChannelGroupVms(categories: List<ChannelCategory>): List<ChannelGroupVm> =
            categories.map { toChannelGroupVm(it) }

        /**
         * The categories as the current user sees them: the server owner may visit and write in every channel;
         * anyone else only where the channel is open to everyone or allows one of the user's special roles. A
         * channel the user may not visit is left out when it hides itself from such users.
         */
        fun toChannelGroupPageVm(data: ChannelCategoryWithPermission): ChannelGroupPageVm {
            val permission = data.currentUserPermission
            val groups = data.categories.map { category ->
                toChannelGroupVm(category).also { group ->
                    val channels = category.channels.orEmpty()
                    group.items.forEachIndexed { index, vm ->
                        val override = channels[index].permissionOverride
                        vm.canVisited = isAllowed(permission, override?.visitChannel)
                        vm.canCreateMessage = isAllowed(permission, override?.createMessage)
                    }
                    group.items.removeAll { vm -> !vm.canVisited && vm.createChannelBody.hideWhenDenyVisit }
                }
            }
            return ChannelGroupPageVm(groups, data.minappLink)
        }

        /**
         * Files the channel under the group: its category id and title.
         */
        fun bindChannel(channel: ChannelVm, group: ChannelGroupVm) {
            channel.categoriesId = group.id
            channel.categoriesTitle = group.title
        }

        private fun isAllowed(
            permission: ChannelCategoryWithPermission.CurrentUserPermission,
            roles: Channel.PermissionOverride.PermissionRoles?
        ): Boolean {
            if (permission.isServerOwner || roles == null || !roles.denyAny) return true
            return roles.allowRoleIds.orEmpty().any { it in permission.specialRoleIds.orEmpty() }
        }
    }
}
