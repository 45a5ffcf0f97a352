package com.u17173.ark_data.model

/**
 * 角色可选的徽章颜色
 */
data class RoleBodgeColors(
    var badgeColors: ArrayList<String> = ArrayList()
)
