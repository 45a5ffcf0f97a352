/*
 * Holds channel categories together with the current user's permission flags and an optional
 * mini-app link.
 */
package com.u17173.ark_data.model

data class ChannelCategoryWithPermission(
    var categories: List<ChannelCategory>,
    var currentUserPermission: CurrentUserPermission,
    var minappLink: MinAppLink? = null
) {
    data class CurrentUserPermission(
        val isServerOwner: Boolean,
        var specialRoleIds: List<String>?
    )
}
