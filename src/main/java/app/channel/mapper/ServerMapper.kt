/*
 * Converts server records from the data layer into view models, and back into a save request.
 * toServerVm does the main work: toServerVms calls it once per list item, and it hands role
 * previews and join validation to the two private helpers. Many nullable source fields get an
 * empty string, zero or false. The member alias lookup reads the signed-in user's id from
 * UserSession.
 */
package app.channel.mapper

import android.text.TextUtils
import app.data.UserSession
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.ServerValidationVm
import com.u17173.ark_data.vm.ServerVm
import g.e0.m_2

class ServerMapper {

    companion object converter {
        /**
         * Copies fields one to one, then derives the alias, remind state, validation, cover and
         * role previews. normalUnreadCount is always reset to 0, whatever the source holds.
         */
        fun toServerVm(server: Server): ServerVm {
            return ServerVm(server.id, server.title, server.intro, server.icon, server.members).apply {
                serverUnread.badgeUnreadCount = server.badgeUnreadCount ?: 0
                serverUnread.normalUnreadCount = 0
                serverUnread.id = server.id ?: ""
                memberCount = server.count ?: 0
                onlineCount = server.onlineCount ?: 0
                tagId = server.tag?.id ?: ""
                tagTitle = server.tag?.title ?: ""
                joined = server.isJoined ?: false
                defaultChannelId = server.defaultChannel?.id ?: ""
                defaultChannelTitle = server.defaultChannel?.title ?: ""
                channelCount = server.channelCount ?: 0
                serverAdministrator = server.userId ?: ""
                secretCode = server.secretCode
                inviteCode = server.inviteCode
                defaultRoleName = server.defaultRole?.name ?: ""
                defaultReachedChannelTitle = server.defaultReachedChannel?.title ?: ""
                defaultReachedChannelId = server.defaultReachedChannel?.id  ?:""
                searchType = server.searchType ?: 0
                rejectVisitor = server.rejectVisitor

                // Finds the signed-in user among the members. If no member matches, or members is
                // null, serverUserAlias is null; otherwise it is the alias, or the username when
                // the alias is null or empty.
                val serverUser = server.members?.find { it.id == UserSession.getUserId() }
                serverUserAlias = if (TextUtils.isEmpty(serverUser?.alias)) {
                    serverUser?.username
                } else {
                    serverUser?.alias
                }
                // 0: badge unread, 1: normal unread, 3: nothing to remind
                if ((server.badgeUnreadCount ?: 0) > 0) {
                    serverUnread.remindState = 0
                } else if (server.hasNormalUnread) {
                    serverUnread.remindState = 1
                } else {
                    serverUnread.remindState = 3
                }

                serverValidationVm = toServerValidationVm(server.validation)
                // A null or empty cover falls back to the icon.
                cover = if (TextUtils.isEmpty(server.cover)) server.icon else server.cover
                links = server.links ?:  mutableListOf()
                official = server.isOfficial
                officialLabel = server.officialLabel
                rolesPreview = buildRolePreviews(server.user, server.rolesPreview?: emptyList())
            }
        }

        /**
         * Keeps the input order; servers A, B get pos 0 and 1, and both start unselected.
         */
        fun toServerVms(servers: List<Server>): List<ServerVm> {
            return mutableListOf<ServerVm>().apply {
                servers.forEachIndexed { index, server ->
                    add(toServerVm(server).apply {
                        selceted = false
                        pos = index
                    })
                }
            }
        }

        /**
         * Unlike the private multiQuestionMapper, a null list gives an empty list here, not null.
         */
        fun toMultiQuestionVms(questions: List<Server.Validation.Question>?): List<ServerValidationVm.MultiQuestionVm> {
            return questions?.map { ServerValidationVm.MultiQuestionVm(it.type, it.question, it.choices) }
                ?.toMutableList()
                ?: emptyList()
        }

        fun toPostServer(serverVm: ServerVm): PostServer {
            return PostServer(
                serverVm.intro,
                serverVm.title,
                serverVm.tagId,
                serverVm.icon,
                serverVm.secretCode,
                serverVm.defaultReachedChannelId?.let { m_2.f(it) },
                m_2.f(serverVm.defaultChannelId),
                serverVm.searchType,
                cover = serverVm.cover,
                links = ArrayList(serverVm.links)
            )
        }

        /**
         * Puts the owner entry first when user is non-null, then the server's previews in order; a
         * user plus two previews gives three entries.
         */
        private fun buildRolePreviews(user: ServerUser?, rolesPreview: List<Server.RolePreview>): MutableList<ServerVm.RolePreviewVm> {
            val finalRolePreviews = mutableListOf<ServerVm.RolePreviewVm>()

            // 通过自己数据构建群主预览
            user?.let {
                // The owner entry has no badge color, the fixed name "群主", a count of 1 and
                // newCustomed true; server previews get false.
                val newerRolePreview = ServerVm.RolePreviewVm(
                    badgeColor = "",
                    id = user.id ?: "",
                    name = "群主",
                    userCount = 1,
                    users = listOf(user),
                    newCustomed = true
                )
                finalRolePreviews.add(newerRolePreview)
            }

            rolesPreview.forEach { rolePreview ->
                finalRolePreviews.add(
                    ServerVm.RolePreviewVm(
                        rolePreview.badgeColor,
                        rolePreview.id,
                        rolePreview.name,
                        rolePreview.userCount,
                        rolePreview.users,
                        newCustomed = false
                    )
                )
            }

            return finalRolePreviews
        }

        /**
         * Returns null when there is no validation; otherwise the question fields depend on
         * validateType.
         */
        private fun toServerValidationVm(validation: Server.Validation?): ServerValidationVm? {
            validation ?: return null
            val multiQuestionMapper = { questions: List<Server.Validation.Question>? ->
                questions?.map { ServerValidationVm.MultiQuestionVm(it.type, it.question, it.choices) }
                    ?.toMutableList()
            }
            // Always returns a question object built from the first question only; a null or empty
            // list leaves its answer and text null.
            val singleQuestionMapper = { questions: List<Server.Validation.Question>? ->
                val q = ServerValidationVm.SingleQuestionVm()
                val question = questions?.firstOrNull()
                q.answer = question?.answer
                q.questionText = question?.question
                q
            }
            return ServerValidationVm(
                validateType = validation.validateType,
                setting = ServerValidationVm.Setting()
            ).also {
                // Both single-answer types share one mapping. An unlisted type sets no question
                // field, but its setting is still filled below.
                when (validation.validateType) {
                    "correct_answer" -> {
                        it.singleQuestionVm = singleQuestionMapper(validation.validateQuestion)
                    }
                    "answer" -> {
                        it.singleQuestionVm = singleQuestionMapper(validation.validateQuestion)
                    }
                    "answers" -> {
                        it.multiQuestionVm = multiQuestionMapper(validation.validateQuestion)
                    }
                    "image_answer" -> {
                        it.questionAttachment = validation.validateQuestionAttachment
                    }
                }
                it.setting.validateQuestionText = validation.validateQuestionText
                it.setting.validateAnswer = validation.validateAnswer
                it.setting.validateQuestionAttachment = validation.validateQuestionAttachment
                it.setting.sendChannelId = validation.validateSendChannelId
            }
        }
    }
}
