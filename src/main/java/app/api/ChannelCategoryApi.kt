/*
 * Declares Retrofit endpoints for managing a server's channel categories and the channels inside
 * them: creating, updating, deleting and reordering them, plus reading one channel's permissions.
 * Each method only builds a Call, and no request is sent until the caller executes or enqueues it.
 * The path arguments are substituted into relative URLs that resolve against the Retrofit base
 * URL. Category routes are keyed by server id, channel routes by category id, and the permission
 * read by channel id alone.
 */
package app.api

import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.ChannelCategory
import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.CreateCategoryParams
import com.u17173.ark_data.model.CreateChannelParams
import com.u17173.ark_data.model.Permission
import com.u17173.ark_data.model.PutCategoryParams
import com.u17173.ark_data.model.SortCategoryParams
import com.u17173.ark_data.model.SortChannelParams
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Both sort methods POST to the same set_category_position route. They differ only in the body
 * type sent and the list type the reply is parsed into, so the method chosen decides the request
 * shape. Creating and updating a channel share CreateChannelParams. The two delete methods return
 * Call<Void>, so callers learn the outcome only from the HTTP status.
 */
interface ChannelCategoryApi {

    /**
     * 创建频道分类
     */
    @POST("servers/{serverId}/categories")
    fun createCategory(@Path("serverId") serverId: String,
                       @Body params: CreateCategoryParams
    ): Call<CommonResult<ChannelCategory>>

    /**
     * 更新分类
     */
    @PUT("servers/{serverId}/categories/{categoryId}")
    fun updateCategory(@Path("serverId") serverId: String,
                       @Path("categoryId") categoryId: String,
                       @Body params: PutCategoryParams
    ): Call<CommonResult<ChannelCategory>>

    /**
     * 创建子频道
     */
    @POST("categories/{categoryId}/channels")
    fun createChannel(@Path("categoryId") categoryId: String,
                      @Body params: CreateChannelParams
    ): Call<CommonResult<Channel>>

    /**
     * 更新频道
     */
    @PUT("categories/{categoryId}/channels/{channelId}")
    fun updateChannel(@Path("categoryId") categoryId: String,
                      @Path("channelId") channelId: String,
                      @Body params: CreateChannelParams
    ): Call<CommonResult<Channel>>

    /**
     * 删除分类
     */
    @DELETE("servers/{serverId}/categories/{categoryId}")
    fun deleteCategory(@Path("serverId") serverId: String, @Path("categoryId") categoryId: String): Call<Void>

    /**
     * 频道排序
     */
    @POST("servers/{serverId}/set_category_position")
    fun sortChannels(@Path("serverId") serverId: String, @Body params: SortChannelParams): Call<CommonResult<List<Channel>>>

    /**
     * 分类排序
     */
    @POST("servers/{serverId}/set_category_position")
    fun sortCategories(@Path("serverId") serverId: String, @Body params: SortCategoryParams): Call<CommonResult<List<ChannelCategory>>>

    /**
     * 频道权限
     */
    @GET("channels/{channelId}/permissions")
    fun getChannelPermissions(@Path("channelId") channelId: String): Call<CommonResult<List<Permission>>>

    /**
     * 子频道删除
     */
    @DELETE("categories/{categoryId}/channels/{channelId}")
    fun deleteChannel(@Path("categoryId") categoryId: String, @Path("channelId") channelId:String):Call<Void>
}
