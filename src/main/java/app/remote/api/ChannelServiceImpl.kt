/*
 * Adapts a Retrofit-backed ChannelCategoryApi to the ChannelApi interface for managing channels
 * and categories on a server. Each method builds its request parameter object and suspends on the
 * call with await or awaitNullable. For calls that return a payload, the response goes through
 * ResponseMapper.unwrapData and then a mapper that yields view models. The class keeps no state
 * besides the injected API, so calls are independent and can be made in any order.
 */
package app.remote.api

import app.api.ChannelCategoryApi
import app.channel.mapper.ChannelGroupMapper
import app.channel.mapper.ChannelMapper
import app.channel.mapper.PermissionVmMapper
import app.channel.mapper.ResponseMapper
import com.u17173.ark_data.model.CreateCategoryBody
import com.u17173.ark_data.model.CreateCategoryParams
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.CreateChannelParams
import com.u17173.ark_data.model.PutCategoryParams
import com.u17173.ark_data.model.SortCategoryParams
import com.u17173.ark_data.model.SortChannelBody
import com.u17173.ark_data.model.SortChannelParams
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.PermissionVm
import retrofit2.await
import retrofit2.awaitNullable

class ChannelServiceImpl(
    private val channelApi: ChannelCategoryApi
): ChannelApi {

    override suspend fun createChannel(serverId: String, body: CreateChannelBody): ChannelVm {
        // await suspends until the response arrives and, following Retrofit, throws HttpException
        // for non-2xx replies, so failures reach the caller as exceptions rather than as null
        // results.
        val result = channelApi.createChannel(serverId, CreateChannelParams(body)).await()
        return ChannelMapper.toChannelVm(ResponseMapper.unwrapData(result))
    }

    override suspend fun updateChannel(serverId: String,channelId: String, body: CreateChannelBody): ChannelVm {
        val result = channelApi.updateChannel(serverId,channelId, CreateChannelParams(body)).await()
        return ChannelMapper.toChannelVm(ResponseMapper.unwrapData(result))
    }

    /**
     * awaitNullable accepts a response with no body and returns null, where await would throw.
     */
    override suspend fun deleteChannel(serverId: String,channelId: String) = channelApi.deleteChannel(serverId,channelId).awaitNullable()

    override suspend fun getChannelGroup(serverId: String,name: String): ChannelGroupVm {
        // Sends a createCategory request carrying only the given name, then maps the created
        // category that the server returns.
        val result = channelApi.createCategory(serverId,CreateCategoryParams(CreateCategoryBody(name))).await()
        return ChannelGroupMapper.toChannelGroupVm(ResponseMapper.unwrapData(result))
    }

    override suspend fun deleteChannelGroup(serverId: String,groupId: String) = channelApi.deleteCategory(serverId,groupId).awaitNullable()

    override suspend fun updateChannelGroup(serverId: String, groupId: String, name: String): ChannelGroupVm {
        val result = channelApi.updateCategory(groupId, serverId, PutCategoryParams(name)).await()
        return ChannelGroupMapper.toChannelGroupVm(ResponseMapper.unwrapData(result))
    }

    override suspend fun getChannels(serverId: String,alteredChannelList: List<ChannelGroupVm>): List<ChannelVm> {
        // channels without an id are sent as -1
        val params = alteredChannelList.map { SortChannelBody(it.id.toInt(), it.items.map { item -> item.id?.toInt() ?: -1 }) }
        val result = channelApi.sortChannels(serverId,SortChannelParams(params)).await()
        return ChannelMapper.toChannelVms(ResponseMapper.unwrapData(result))
    }

    override suspend fun getChannelGroups(serverId: String,ids: List<Int>): List<ChannelGroupVm> {
        val result = channelApi.sortCategories(serverId,SortCategoryParams(ids)).await()
        return ChannelGroupMapper.toChannelGroupVms(ResponseMapper.unwrapData(result))
    }

    override suspend fun getPermissions(serverId: String): List<PermissionVm> =
        channelApi.getChannelPermissions(serverId).await().let { PermissionVmMapper.toPermissionVmList(ResponseMapper.unwrapData(it)) }

}
