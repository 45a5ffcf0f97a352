/*
 * Adapts the Retrofit-backed ServerApi to the ServerService interface. Each override makes one API
 * call and suspends on it with await or awaitNullable. Most results go through
 * ResponseMapper.unwrapData and are then turned into view models by ServerMapper, UserMapper,
 * ChannelGroupMapper, InviteInfoMapper or PermissionVmMapper. The injected api is the only state
 * the class holds. leaveServer and submitServerValidation also send unwatch and watch messages on
 * SocketManager.serverChannel, and only after their HTTP call returns without throwing.
 */
package app.remote.api

import app.channel.mapper.ChannelGroupMapper
import app.channel.mapper.InviteInfoMapper
import app.channel.mapper.PermissionVmMapper
import app.channel.mapper.ResponseMapper
import app.channel.mapper.ServerMapper
import app.channel.mapper.UserMapper
import app.api.ServerApi
import app.remote.api.ServerApi as ServerService
import chat.socket.SocketManager
import com.u17173.ark_data.model.BatchPostUpdateNotifiedBody
import com.u17173.ark_data.model.ChannelCategoryWithPermission
import com.u17173.ark_data.model.CreateRoleData
import com.u17173.ark_data.model.DiscoverBannerBean
import com.u17173.ark_data.model.InviteCode
import com.u17173.ark_data.model.InviteInfo
import com.u17173.ark_data.model.InviteInfoVm
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.ModifyUserRolesData
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.PostServerValidateQuestion
import com.u17173.ark_data.model.PostUpdateNotifiedBody
import com.u17173.ark_data.model.PutRoleData
import com.u17173.ark_data.model.ReportInfo
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.RoleBodgeColors
import com.u17173.ark_data.model.RoleServerUser
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.ServerInviteItems
import com.u17173.ark_data.model.ServerModifyAlias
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
import retrofit2.await
import retrofit2.awaitNullable

/**
 * Every method is a suspend wrapper, so callers must run it from a coroutine. A failed await
 * propagates to the caller as Retrofit's exception instead of being caught here.
 */
class ServerServiceImpl(
    private val api: ServerApi
) : ServerService {

    override suspend fun getServerById(id: String): ServerVm {
        // Calls getServerWithLatestSeenMembers rather than a plain fetch, then converts the
        // unwrapped Server with ServerMapper.converter.
        val server = ResponseMapper.unwrapData<Server>(api.getServerWithLatestSeenMembers(id).await())
        return ServerMapper.converter.toServerVm(server)
    }

    override suspend fun createServer(server: PostServer): ServerVm {
        val ret = ResponseMapper.unwrapData<Server>(api.createServer(server).await())
        return ServerMapper.converter.toServerVm(ret)
    }

    override suspend fun updateServer(id: String, server: PostServer): ServerVm {
        // A null defaultReachedChannelId is sent as 0; for example, null becomes 0 while 5 stays
        // 5. This changes the caller's PostServer object before the request is made.
        server.defaultReachedChannelId = server.defaultReachedChannelId ?: 0
        val ret = ResponseMapper.unwrapData<Server>(api.updateServer(id, server).await())
        return ServerMapper.converter.toServerVm(ret)
    }

    /**
     * Calls the api's markServerRead with the id and returns its body, which may be null.
     */
    override suspend fun deleteServer(id: String): Void? = api.markServerRead(id).awaitNullable()

    @Throws(IOException::class)
    override suspend fun leaveServer(id: String): String? = api.leaveServer(id).awaitNullable().apply {
        SocketManager.serverChannel?.sendUnwatch(id)
    }

    override suspend fun searchServers(nameOrTag: String?, cursor: String?, tagId: String): PageVm<ServerVm> {
        // tagId is not sent. The cursor is passed as after, before is always null, and each page
        // holds 20 items.
        val ret = api.searchServers(before = null, after = cursor, limit = 20, title = nameOrTag).await()
        // orEmpty turns a null data list into an empty page, while the metadata is still passed on
        // for paging.
        val serverVms = ServerMapper.converter.toServerVms(ret.data.orEmpty())
        return ResponseMapper.toPageVm(ret.metadata, serverVms)
    }

    override suspend fun getDiscoverBanners(): List<DiscoverBannerBean> {
        return ResponseMapper.unwrapData(api.getExploreBanners().await())
    }

    override suspend fun getTags(): List<Tag> {
        return ResponseMapper.unwrapData(api.getTags().await())
    }

    override suspend fun getRecommendServers(region: String?, cursor: String?, tagId: String): PageVm<ServerVm> {
        // The "all" tag has its own unfiltered endpoint
        val ret = if (tagId != "tag_all_id") {
            api.getRecommendedServers(before = null,
                after = cursor, limit = 20, tagId = tagId).await()
        } else {
            api.getRecommendedServerList(before = null,
                after = cursor, limit = 20).await()
        }
        val servers = ServerMapper.converter.toServerVms(ret.data.orEmpty())
        return ResponseMapper.toPageVm(ret.metadata, servers)
    }

    override suspend fun getInviteCode(serverId: String): InviteCode {
        return ResponseMapper.unwrapData(api.getInviteCode(serverId).await())
    }

    override suspend fun getInviteInfo(): InviteInfo? {
        // guessServer data is only unwrapped when present. With no data the method returns null,
        // so callers never see how unwrapData handles a missing payload.
        val ret = api.guessServer().await()
        if (ret.data != null){
            return ResponseMapper.unwrapData(ret)
        }
        return null
    }

    override suspend fun getInviteDetail(inviteCode: String): InviteInfoVm {
        // The invite code is passed to parseInviteUrl, and the unwrapped InviteInfo is converted
        // by InviteInfoMapper.
        val ret = ResponseMapper.unwrapData<InviteInfo>(api.parseInviteUrl(inviteCode).await())
        return InviteInfoMapper.toInviteInfoVm(ret)
    }

    override suspend fun getServerDetail(serverId: String, inviteCode: String): ServerVm {
        // Despite the method name, this joins the server through joinServerByInvite, wrapping the
        // code in JoinInviteCode, and returns the joined Server as a view model.
        val ret = ResponseMapper.unwrapData<Server>(api.joinServerByInvite(serverId, JoinInviteCode(inviteCode)).await())
        return ServerMapper.converter.toServerVm(ret)
    }

    override suspend fun getServerMembers(serverId: String, cursor: Int): List<ServerUser> {
        // cursor is used as a page index, not a token. For example, cursor 2 requests page 2 with
        // 30 members per page.
        val ret = ResponseMapper.unwrapData(api.getMembers(serverId = serverId, pageIndex = cursor, pageSize = 30).await())
        return ret
    }

    override suspend fun getRoleServerUsers(serverId: String): List<RoleServerUser> {
        return ResponseMapper.unwrapData(api.getRoleMembers(serverId = serverId).await())
    }

    override suspend fun sortChannelIds(serverId: String, userId: String, roleIds: List<Int>): String? {
        // Sends roleIds as ModifyUserRolesData through modifyUserRoles and returns the nullable
        // body.
        return api.modifyUserRoles(serverId = serverId, userId = userId, modifyUserRolesData = ModifyUserRolesData(roleIds)).awaitNullable()
    }

    override suspend fun searchServerUsers(serverId: String, key: String): List<ServerUserVm> {
        // Each matching ServerUser is converted with UserMapper, and the result is copied into a
        // mutable list.
        return ResponseMapper.unwrapData(api.searchMembers(serverId = serverId, search = key).await()).map { item ->
            UserMapper.converter.toServerUserVm(item)
        }.toMutableList()
    }

    override suspend fun getChannelGroups(serverId: String): ChannelGroupPageVm {
        // Uses the permission-aware categories endpoint and keeps the whole page view model.
        val ret = ResponseMapper.unwrapData<ChannelCategoryWithPermission>(api.getServerCategoriesWithPermission(serverId).await())
        return ChannelGroupMapper.toChannelGroupPageVm(ret)
    }

    override suspend fun getChannelGroupList2(serverId: String): List<ChannelGroupVm> {
        // Uses getServerCategories instead of the permission endpoint. The same mapper builds the
        // page, and only its channelGroupList is returned.
        return ChannelGroupMapper.toChannelGroupPageVm(ResponseMapper.unwrapData<ChannelCategoryWithPermission>(api.getServerCategories(serverId).await())).channelGroupList
    }

    override suspend fun getServerIconUrl(serverId: String, icon: String): String? {
        // Passes both arguments to the api's deleteServer and returns its nullable body.
        return api.deleteServer(serverId, icon).awaitNullable()
    }

    override suspend fun getServerCover(cover: String): String? {
        // Passes cover to the api's deleteInvite and returns its nullable body.
        return api.deleteInvite(cover).awaitNullable()
    }

    override suspend fun setServerNotification(serverId: String, on: Boolean): Boolean {
        // Only the success flag of the OperationResult reaches the caller.
        val ret = ResponseMapper.unwrapData<OperationResult>(api.updateChannelNotifySettings(serverId, PostUpdateNotifiedBody(on)).await())
        return ret.success
    }

    override suspend fun markUpdatesNotified(updates: List<BatchPostUpdateNotifiedBody.NotifiedBody>): Boolean {
        // All updates go out in one batch body, so a single success flag covers the whole list.
        val ret = api.updateNotifySettings(BatchPostUpdateNotifiedBody(updates)).await()
        return ResponseMapper.unwrapData<OperationResult>(ret).success
    }

    override suspend fun getInviteItems(serverId: String): ServerInviteItems {
        return ResponseMapper.unwrapData(api.getInviteManage(serverId).await())
    }

    override suspend fun getValidationQuestions(serverId: String): List<ServerValidationVm.MultiQuestionVm> {
        // The serverId is wrapped in QuestionText. Only the validateQuestion part of the unwrapped
        // Validation is converted into question view models.
        val ret = ResponseMapper.unwrapData<Server.Validation>(api.parseValidateQuestion(Server.Validation.QuestionText(serverId)).await())
        return ServerMapper.converter.toMultiQuestionVms(ret.validateQuestion)
    }

    override suspend fun submitServerValidation(questionSetId: String, questions: List<PostServerValidateQuestion.QuestionAndAnswer>,
                                                luckyword: String
    ): ServerVm {
        val ret = ResponseMapper.unwrapData<Server>(api.joinServerByQuestion(questionSetId, PostServerValidateQuestion(questions, luckyword)).await())
        // Watch is sent with questionSetId only after the join call has returned, so a failed join
        // never subscribes the socket.
        SocketManager.serverChannel?.sendWatch(questionSetId)
        return ServerMapper.converter.toServerVm(ret)
    }

    override suspend fun verifyServerAnswer(name: String, info: String, id: String): Boolean {
        // Sends name and info as a ReportInfo through reportServer and returns only the success
        // flag.
        val ret = ResponseMapper.unwrapData<OperationResult>(api.reportServer(id, ReportInfo(name = name, info = info)).await())
        return ret.success
    }

    override suspend fun getServerNickname(serverId: String, info: String): String? {
        // Sends info as a ServerModifyAlias through setServerAlias and returns the nullable body.
        return api.setServerAlias(serverId, ServerModifyAlias(info)).awaitNullable()
    }

    override suspend fun getRole(serverId: String, name: String): Role {
        // Creates a role through createRole with only the given name and returns the unwrapped
        // Role.
        return ResponseMapper.unwrapData(api.createRole(serverId,
            CreateRoleData(name)
        ).await())
    }

    override suspend fun getServerBanner(serverId: String, roleId: String): String? {
        // Calls deleteRole with both ids and returns its nullable body.
        return api.deleteRole(serverId, roleId).awaitNullable()
    }

    override suspend fun updateRole(serverId: String, roleId: String, data: PutRoleData): Role {
        return ResponseMapper.unwrapData(api.updateRole(serverId, roleId, data).await())
    }

    override suspend fun getRoles(serverId: String): List<Role> {
        return ResponseMapper.unwrapData(api.getRoles(serverId).await())
    }

    override suspend fun getHistoryKeywords(): ArrayList<String> {
        // Reads data straight off the response without ResponseMapper, and returns the badgeColors
        // list from RoleBodgeColors.
        val ret: RoleBodgeColors = api.getBadgeColors().await().data
        return ret.badgeColors
    }

    override suspend fun getPermissions(serverId: String): ArrayList<PermissionVm> {
        // The unwrapped server permissions are turned into view models by PermissionVmMapper.
        val ret = ResponseMapper.unwrapData(api.getServerPermissions(serverId).await())
        return PermissionVmMapper.toPermissionVmList(ret)
    }

    override suspend fun getServerUserInfo(serverId: String, userId: String): ServerUserInfo {
        // The response body is returned as it is, with no unwrapping or mapping.
        return api.getServerUser(serverId, userId).await()
    }
}
