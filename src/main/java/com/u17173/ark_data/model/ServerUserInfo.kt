package com.u17173.ark_data.model

/**
 * 成员在服务器内的资料卡
 *
 * @param servers 与当前用户共同的服务器
 * @param reviewStatusSections 小程序里的标记统计
 */
data class ServerUserInfo(
    var id: String? = null,
    var username: String? = null,
    var alias: String? = null,
    var avatar: String? = null,
    var gender: String? = null,
    var districtLabel: String? = null,
    var summary: String? = null,
    var isOnline: Boolean = false,
    var roles: List<Role>? = null,
    var servers: MutableList<CommonServer>? = null,
    var reviewStatusSections: MutableList<ReviewStatusSection>? = null
) {
    /**
     * @param sectionTitle 入口名
     * @param sectionIcon 入口图标
     * @param toDoCount 想看数
     * @param doneCount 看过数
     * @param sameToDoCount 与当前用户相同的标记数
     * @param reviewCovers 标记作品的封面
     * @param minappLink 点击打开的小程序
     */
    data class ReviewStatusSection(
        var sectionTitle: String? = null,
        var sectionIcon: String? = null,
        var toDoCount: Int = 0,
        var doneCount: Int = 0,
        var sameToDoCount: Int = 0,
        var reviewCovers: List<String> = emptyList(),
        var minappLink: MinAppLink? = null
    )
}
