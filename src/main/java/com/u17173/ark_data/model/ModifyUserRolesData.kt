package com.u17173.ark_data.model

/**
 * The full list of role ids the user holds after the change.
 */
data class ModifyUserRolesData(
    var roleIds: List<Int>
)
