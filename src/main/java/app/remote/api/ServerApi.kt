/*
 * Declares the suspending calls that the app makes about servers. They cover discovery and search,
 * creating, editing and deleting a server, members and nicknames, roles and permissions, channel
 * groups, invites, and the questions asked before joining. Every member is a suspend function, so
 * it must be called from a coroutine. Results come back as ark_data models or view models. Several
 * calls return a nullable String or a Boolean rather than a full model.
 */
package app.remote.api

import com.u17173.ark_data.model.BatchPostUpdateNotifiedBody
import com.u17173.ark_data.model.DiscoverBannerBean
import com.u17173.ark_data.model.InviteCode
import com.u17173.ark_data.model.InviteInfo
import com.u17173.ark_data.model.InviteInfoVm
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.PostServerValidateQuestion
import com.u17173.ark_data.model.PutRoleData
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.RoleServerUser
import com.u17173.ark_data.model.ServerInviteItems
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.model.ServerUserInfo
import com.u17173.ark_data.model.ServerUserVm
import com.u17173.ark_data.model.Tag
import com.u17173.ark_data.vm.ChannelGroupPageVm
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.PermissionVm
import com.u17173.ark_data.vm.ServerValidationVm
import com.u17173.ark_data.vm.ServerVm
import java.io.IOException
import java.util.ArrayList

interface ServerApi {
    /**
     * The tag and keyword filters default to null and may be left out, but sort has no default and
     * must always be given. searchServers takes the same parameters.
     */
    suspend fun getRecommendServers(tag: String? = null, keyword: String? = null, sort: String): PageVm<ServerVm>
    suspend fun getServerById(id: String): ServerVm
    suspend fun getTags(): List<Tag>
    suspend fun getServerIconUrl(id: String, mime: String): String?
    suspend fun getServerBanner(id: String, mime: String): String?
    suspend fun setServerNotification(serverId: String, show: Boolean): Boolean
    suspend fun createServer(body: PostServer): ServerVm
    suspend fun updateServer(id: String, body: PostServer): ServerVm
    /**
     * The return type is Void?, so the result is null. A caller learns of success only because the
     * call returns without throwing.
     */
    suspend fun deleteServer(id: String): Void?
    suspend fun getInviteCode(id: String): InviteCode
    suspend fun searchServers(tag: String? = null, keyword: String? = null, sort: String): PageVm<ServerVm>
    suspend fun getServerDetail(id: String, type: String): ServerVm
    suspend fun getServerMembers(id: String, page: Int): List<ServerUser>
    suspend fun searchServerUsers(id: String, keyword: String): List<ServerUserVm>
    suspend fun getServerUserInfo(id: String, userId: String): ServerUserInfo
    suspend fun getChannelGroupList2(id: String): List<ChannelGroupVm>
    suspend fun getChannelGroups(id: String): ChannelGroupPageVm
    /**
     * Returns the concrete mutable java.util.ArrayList rather than List, like getHistoryKeywords.
     */
    suspend fun getPermissions(id: String): ArrayList<PermissionVm>
    suspend fun getRole(id: String, roleId: String): Role
    suspend fun getServerCover(id: String): String?
    suspend fun sortChannelIds(id: String, categoryId: String, body: List<Int>): String?
    suspend fun getServerNickname(id: String, uid: String): String?
    suspend fun getValidationQuestions(id: String): List<ServerValidationVm.MultiQuestionVm>
    /**
     * Checks one answer to one question. submitServerValidation sends the whole answer list
     * together with a code and returns a ServerVm.
     */
    suspend fun verifyServerAnswer(id: String, questionId: String, answer: String): Boolean
    suspend fun getInviteInfo(): InviteInfo?
    suspend fun getInviteItems(id: String): ServerInviteItems
    suspend fun getInviteDetail(code: String): InviteInfoVm
    suspend fun submitServerValidation(id: String, answerList: List<PostServerValidateQuestion.QuestionAndAnswer>, code: String): ServerVm
    suspend fun getDiscoverBanners(): List<DiscoverBannerBean>
    suspend fun updateRole(id: String, roleId: String, body: PutRoleData): Role
    suspend fun getRoles(id: String): List<Role>
    suspend fun getRoleServerUsers(id: String): List<RoleServerUser>
    suspend fun getHistoryKeywords(): java.util.ArrayList<String>
    @Throws(IOException::class)
    suspend fun leaveServer(url: String): String?
    suspend fun markUpdatesNotified(body: List<BatchPostUpdateNotifiedBody.NotifiedBody>): Boolean
}
