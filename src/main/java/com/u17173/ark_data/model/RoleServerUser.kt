package com.u17173.ark_data.model

/**
 * 一个角色及其成员，用于按角色分组的成员列表
 *
 * @param isDefault 1 为默认角色
 */
data class RoleServerUser(
    var id: String? = null,
    var name: String? = null,
    var isDefault: Int = 0,
    var users: List<ServerUser> = emptyList()
)
