/*
 * Declares Retrofit endpoints for servers: creating, joining, leaving and deleting them, browsing
 * and recommendations, members and roles, invites, aliases, reports and notification settings.
 * Each method returns a lazy Call that runs only when executed or enqueued. List endpoints page in
 * one of two ways. Some use nullable before/after cursors plus a limit, where a null argument
 * drops that query parameter; others use page and page_size. Several routes are shared: the two
 * join variants post different bodies to the same path, and the two category getters hit identical
 * routes.
 */
package app.api

import com.u17173.ark_data.model.BatchPostUpdateNotifiedBody
import com.u17173.ark_data.model.ChannelCategoryWithPermission
import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.CreateRoleData
import com.u17173.ark_data.model.DiscoverBannerBean
import com.u17173.ark_data.model.InviteCode
import com.u17173.ark_data.model.InviteInfo
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.ModifyUserRolesData
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.model.Permission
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
import com.u17173.ark_data.model.Tag
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Leaving, setting an alias, deleting an invite, deleting a role, assigning roles and deleting a
 * server all read the reply as a plain String. markServerRead discards the reply, and the
 * remaining methods parse CommonResult, Page or ServerUserInfo.
 */
interface ServerApi {

    /**
     * The reply carries the created Server. updateServer sends the same PostServer body type to
     * the server's own path.
     */
    @POST("servers")
    fun createServer(@Body server: PostServer): Call<CommonResult<Server>>

    /**
     * Shares the join route with joinServerByQuestion; sending the invite-code body rather than an
     * answer body selects this form of joining.
     */
    @POST("servers/{serverId}/join")
    fun joinServerByInvite(@Path("serverId") serverId: String, @Body joinInviteCode: JoinInviteCode): Call<CommonResult<Server>>

    /**
     * Reads the server's invite code. deleteInvite later removes an invite by the code alone, not
     * by server.
     */
    @GET("servers/{serverId}/invite_code")
    fun getInviteCode(@Path("serverId") serverId: String): Call<CommonResult<InviteCode>>

    /**
     * The reply is read as a plain String rather than a CommonResult.
     */
    @POST("servers/{serverId}/leave")
    fun leaveServer(@Path("serverId") serverId: String): Call<String>

    /**
     * Posts the validation answer to the join route shared with joinServerByInvite.
     */
    @POST("servers/{serverId}/join")
    fun joinServerByQuestion(@Path("serverId") serverId: String, @Body validateQuestion: PostServerValidateQuestion): Call<CommonResult<Server>>

    @GET("servers/{serverId}/with_latest_seen_members")
    fun getServerWithLatestSeenMembers(@Path("serverId") serverId: String): Call<CommonResult<Server>>

    /**
     * 服务器ID获取权限列表
     * @param serverId
     */
    @GET("servers/{serverId}/permissions")
    fun getServerPermissions(@Path("serverId") serverId: String): Call<CommonResult<List<Permission>>>

    /**
     * 服务器Id获取所有频道信息
     * @param serverId
     */
    @GET("servers/{serverId}/categories_v2")
    fun getServerCategories(@Path("serverId") serverId: String): Call<CommonResult<ChannelCategoryWithPermission>>

    /**
     * 服务器建议查找
     * @param title 查找条件 公会Id，名称和别名
     * @param before
     * @param after
     * @param limit
     */
    @GET("servers")
    fun searchServers(@Query("before") before: String?,
                      @Query("after") after: String?,
                      @Query("limit") limit: Int?,
                      @Query("title") title: String?): Call<Page<Server>>

    /**
     * 服务器Id获取所有频道信息
     * @param serverId
     */
    @GET("servers/{serverId}/categories_v2")
    fun getServerCategoriesWithPermission(@Path("serverId") serverId: String): Call<CommonResult<ChannelCategoryWithPermission>>

    /**
     * 获取服务器频道邀请码头像信息
     */
    @GET("servers/{serverId}/invite_manage")
    fun getInviteManage(@Path("serverId") serverId: String): Call<CommonResult<ServerInviteItems>>

    /**
     * 获取标签
     */
    @GET("tags")
    fun getTags():Call<CommonResult<List<Tag>>>

    /**
     * 标记为已读
     */
    @POST("servers/{serverId}/mark_read")
    fun markServerRead(@Path("serverId") serverId: String): Call<Void>

    /**
     * 推荐服务器
     */
    @GET("servers/recommend")
    fun getRecommendedServers(@Query("before") before: String?,
                              @Query("after") after: String?,
                              @Query("limit") limit: Int?,
                              @Query("tag_id") tagId: String?):Call<Page<Server>>

    /**
     * Uses the same route as getRecommendedServers but has no tag_id parameter, so the request
     * never carries a tag filter.
     */
    @GET("servers/recommend")
    fun getRecommendedServerList(@Query("before") before: String?,
                              @Query("after") after: String?,
                              @Query("limit") limit: Int?):Call<Page<Server>>

    /**
     * 根据服务器Id获取成员列表
     * @param serverId
     * @param pageSize
     * @param pageIndex
     */
    @GET("servers/{serverId}/members")
    fun getMembers(@Path("serverId") serverId: String, @Query("page_size") pageSize: Int, @Query("page") pageIndex: Int): Call<CommonResult<List<ServerUser>>>

    /**
     * 搜索用户，搜索
     */
    @GET("servers/{serverId}/search_members")
    fun searchMembers(@Path("serverId") serverId: String, @Query("search") search: String): Call<CommonResult<List<ServerUser>>>

    /**
     * 获取服务器中的user信息
     */
    @GET("servers/{serverId}/users/{userId}")
    fun getServerUser(@Path("serverId") serverId: String, @Path("userId")  userId: String): Call<ServerUserInfo>

    /**
     * 设备服务器的备注
     * @param serverId
     */
    @POST("servers/{serverId}/alias")
    fun setServerAlias(@Path("serverId") serverId: String, @Body serverModifyAlias: ServerModifyAlias): Call<String>

    /**
     * A PUT of a full PostServer to the server's own path; the reply is the updated Server.
     */
    @PUT("servers/{serverId}")
    fun updateServer(@Path("serverId") serverId: String, @Body server: PostServer): Call<CommonResult<Server>>

    /**
     * Addressed by invite code alone, with no server id in the route; the reply is read as a
     * String.
     */
    @DELETE("invites/{inviteCode}")
    fun deleteInvite(@Path("inviteCode") inviteCode:String):Call<String>

    /**
     * Lists the server's roles. createRole, updateRole and deleteRole address the same roles path,
     * the last two adding roleId.
     */
    @GET("servers/{serverId}/roles")
    fun getRoles(@Path("serverId") serverId: String):Call<CommonResult<List<Role>>>

    @GET("roles/badge_colors")
    fun getBadgeColors():Call<CommonResult<RoleBodgeColors>>

    /**
     * Creates a role under serverId from CreateRoleData and returns the new Role, which later
     * calls address by its roleId.
     */
    @POST("servers/{serverId}/roles")
    fun createRole(@Path("serverId") serverId: String, @Body createRoleData: CreateRoleData):Call<CommonResult<Role>>

    @PUT("servers/{serverId}/roles/{roleId}")
    fun updateRole(@Path("serverId") serverId: String, @Path("roleId") roleId: String, @Body putRoleData: PutRoleData):Call<CommonResult<Role>>

    /**
     * Unlike createRole and updateRole, the reply here is read as a plain String.
     */
    @DELETE("servers/{serverId}/roles/{roleId}")
    fun deleteRole(@Path("serverId") serverId: String, @Path("roleId") roleId: String):Call<String>

    /**
     * Sends ModifyUserRolesData for one user in one server; the reply is read as a String.
     */
    @POST("servers/{serverId}/user/{userId}/roles")
    fun modifyUserRoles(@Path("serverId") serverId: String, @Path("userId") userId: String,@Body modifyUserRolesData: ModifyUserRolesData):Call<String>

    @GET("servers/{serverId}/role_with_members")
    fun getRoleMembers(@Path("serverId") serverId: String):Call<CommonResult<List<RoleServerUser>>>

    /**
     * 根据邀请码获取服务器信息
     */
    @GET("invites/parse")
    fun parseInviteUrl(@Query("invite_url") inviteUrl: String):Call<CommonResult<InviteInfo>>

    /**
     * Posts a Server.Validation.QuestionText body without any server id and receives a
     * Server.Validation back.
     */
    @POST("servers/parse_validate_question")
    fun parseValidateQuestion(@Body questionText: Server.Validation.QuestionText):Call<CommonResult<Server.Validation>>

    /**
     * The server name travels as the title query parameter, alongside the id in the path.
     */
    @DELETE("servers/{serverId}")
    fun deleteServer(@Path("serverId") serverId: String, @Query("title") serverName: String): Call<String>

    /**
     * 举报公会
     */
    @POST("servers/{serverId}/report")
    fun reportServer(@Path("serverId") serverId: String, @Body reportInfo: ReportInfo): Call<CommonResult<OperationResult>>

    /**
     * 更新频道消息通知
     */
    @POST("channels/{channelId}/update_notify_settings")
    fun updateChannelNotifySettings(@Path("channelId") channelId: String, @Body postUpdateNotifiedBody: PostUpdateNotifiedBody):Call<CommonResult<OperationResult>>

    /**
     * The batch form of updateChannelNotifySettings: there is no channel id in the path, and all
     * settings go in one BatchPostUpdateNotifiedBody.
     */
    @POST("channels/update_notify_settings")
    fun updateNotifySettings(@Body bodies: BatchPostUpdateNotifiedBody): Call<CommonResult<OperationResult>>

    @GET("explore/banners")
    fun getExploreBanners():Call<CommonResult<List<DiscoverBannerBean>>>

    /**
     * Takes no parameters and returns InviteInfo, the same type that parseInviteUrl yields.
     */
    @GET("servers/guess_server")
    fun guessServer():Call<CommonResult<InviteInfo>>
}
