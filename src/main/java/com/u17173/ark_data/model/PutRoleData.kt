package com.u17173.ark_data.model

/**
 * 修改角色
 *
 * @param permissions 选中的权限 id
 * @param users 角色成员 id
 */
data class PutRoleData(
    var name: String,
    var permissions: List<Int>,
    var useBadgeColor: Boolean,
    var badgeColor: String?,
    var users: List<Int>? = null
)
