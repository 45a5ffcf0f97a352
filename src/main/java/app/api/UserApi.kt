/*
 * Declares Retrofit calls for the signed-in user: registration and login, profile reads and
 * updates, real-name verification, reports, server ordering and private chats. Each call is lazy
 * until executed. The authentication endpoints return LoginUser. Login, verification-code sending
 * and phone sign-up send form-encoded fields, while the other writes send a converted @Body
 * object.
 */
package app.api

import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.DeletePrivateChatBody
import com.u17173.ark_data.model.LoginUser
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.model.PrivateChatModel
import com.u17173.ark_data.model.PrivateChatUnreadModel
import com.u17173.ark_data.model.RealNameData
import com.u17173.ark_data.model.ReportInfo
import com.u17173.ark_data.model.SendVerifyCodeResult
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.ServerUserInfo
import com.u17173.ark_data.model.SortServerList
import com.u17173.ark_data.model.Tip
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.model.User
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {

    /**
     * 获取大区信息
     */
    @GET("districts")
    fun getCountries():Call<CommonResult<List<Country>>>

    /**
     * 获取tip
     */
    @GET("tip")
    fun getTip(): Call<CommonResult<Tip>>

    /**
     * 注册用户
     */
    @POST("auth/identity/register")
    fun registerUser(@Body user: User): Call<LoginUser>

    /**
     * 获取用户信息
     */
    @GET("user")
    fun getUser():Call<User>

    /**
     * 获取用户服务器列表
     */
    @GET("user/servers")
    fun getUserServers(): Call<CommonResult<List<Server>>>

    /**
     * 更新用户信息
     */
    @PATCH("user")
    fun updateUser(@Body userInfo: UpdateUserInfo):Call<User>

    /**
     * 根据用户Id获取某个用户的信息
     */
    @GET("users/{userId}")
    fun getUserInfo(@Path("userId") userId: String):Call<ServerUserInfo>

    /**
     * 实名验证接口
     */
    @POST("user/realname_verify")
    fun verifyRealName(@Body data: RealNameData):Call<User>

    /**
     * 举报用户
     */
    @POST("users/{userId}/report")
    fun reportUser(@Path("userId") userId: String, @Body reportInfo: ReportInfo):Call<CommonResult<OperationResult>>

    /**
     * 更新用户个人服务器排序
     */
    @PUT("user/servers/set_position")
    fun sortServers(@Body serverIds: SortServerList):Call<CommonResult<List<Server>>>

    @FormUrlEncoded
    @POST("auth/identity/login")
    fun login(@Field("email") email: String, @Field("password") pwd: String): Call<LoginUser>

    /**
     * phone_iso_code travels with the phone number. registerAndLogin sends the received code as
     * verify_code together with the same two phone fields.
     */
    @FormUrlEncoded
    @POST("auth/identity/send_verify_code")
    fun sendVerifyCode(@Field("phone") phone: String, @Field("phone_iso_code") code: String): Call<CommonResult<SendVerifyCodeResult>>

    @FormUrlEncoded
    @POST("auth/identity/register_and_login")
    fun registerAndLogin(@Field("phone") phone: String, @Field("verify_code") verifyCode: String, @Field("phone_iso_code") code: String): Call<LoginUser>

    /**
     * Cursor paging: a null before, after or limit is left out of the query.
     */
    @GET("user/chats")
    fun getPrivateChats(@Query("before") before: String?,
                        @Query("after") after: String?,
                        @Query("limit") limit: Int?):Call<Page<PrivateChatModel>>

    @HTTP(method = "DELETE", path = "user/chats/{userId}", hasBody = true)
    fun deletePrivateChat(@Path("userId") userId: String, @Body body: DeletePrivateChatBody): Call<String>

    @GET("user/unread_chat_message_count")
    fun getUnreadChatCount(): Call<CommonResult<PrivateChatUnreadModel>>
}
