package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 服务器
 *
 * @param members 最近在线的成员
 * @param count 成员数
 * @param userId 群主 id
 * @param user 群主
 * @param defaultChannel 新成员默认到达的频道
 * @param defaultReachedChannel 欢迎消息发送的频道
 * @param rolesPreview 角色及其成员预览
 * @param inviteCode 当前用户的邀请码
 */
data class Server(
    var id: String? = null,
    var title: String? = null,
    var intro: String? = null,
    var icon: String? = null,
    var cover: String? = null,
    var members: List<ServerUser>? = null,
    var count: Int? = 0,
    var onlineCount: Int? = 0,
    var channelCount: Int? = 0,
    var badgeUnreadCount: Int? = 0,
    var hasNormalUnread: Boolean = false,
    var tag: Tag? = null,
    var isJoined: Boolean? = false,
    var userId: String? = null,
    var user: ServerUser? = null,
    var secretCode: String? = null,
    var searchType: Int? = 0,
    var rejectVisitor: Boolean = false,
    var defaultChannel: Channel? = null,
    var defaultReachedChannel: Channel? = null,
    var defaultRole: Role? = null,
    var validation: Validation? = null,
    var links: MutableList<Link>? = null,
    var isOfficial: Boolean = false,
    var officialLabel: String? = null,
    var rolesPreview: List<RolePreview>? = null,
    var inviteCode: String? = null
) {
    /**
     * 服务器展示的外部链接
     *
     * @param favicon 链接站点的图标
     */
    @Parcelize
    data class Link(
        var url: String = "",
        var title: String = "",
        var favicon: ProxyFavicon? = null
    ) : Parcelable

    /**
     * 某个角色的成员预览
     */
    data class RolePreview(
        var badgeColor: String? = null,
        var id: String? = null,
        var name: String? = null,
        var userCount: Int = 0,
        var users: List<ServerUser>? = null
    )

    /**
     * 入群验证
     *
     * @param validateType none、correct_answer、answer、answers、image_answer、reject_all
     * @param validateQuestion 问卷的题目
     */
    data class Validation(
        var validateType: String? = null,
        var validateQuestionText: String? = null,
        var validateAnswer: String? = null,
        var validateSendChannelId: String? = null,
        var validateQuestionAttachment: Attachment? = null,
        var validateQuestion: List<Question>? = null
    ) {
        /**
         * @param type single、multi 或 text
         */
        data class Question(
            var type: String? = null,
            var question: String? = null,
            var answer: String? = null,
            var choices: List<String>? = null
        )

        /**
         * 待解析成问卷的问题文本
         */
        data class QuestionText(
            var validateQuestionText: String
        )
    }
}
