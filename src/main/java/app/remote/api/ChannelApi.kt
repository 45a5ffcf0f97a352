/*
 * Declares suspending channel operations scoped to one server: reading, updating and deleting
 * channel groups, listing the channels of given groups, creating, updating and deleting channels,
 * and fetching permissions. Every call takes serverId and must be made from a coroutine. The two
 * delete calls return Void?, so they carry no payload.
 */
package app.remote.api

import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.PermissionVm

interface ChannelApi {

    suspend fun getChannelGroup(serverId: String,
                                   name: String): ChannelGroupVm

    suspend fun updateChannelGroup(serverId: String,
                                   groupId: String,
                                   name: String): ChannelGroupVm

    suspend fun deleteChannelGroup(serverId: String,
                                   groupId: String): Void?

    suspend fun getChannels(serverId: String,
                            groups: List<ChannelGroupVm>): List<ChannelVm>

    suspend fun getChannelGroups(serverId: String,
                                 ids: List<Int>): List<ChannelGroupVm>

    /**
     * Creating and updating a channel share CreateChannelBody; an update also names the target
     * channelId.
     */
    suspend fun createChannel(serverId: String,
                              body: CreateChannelBody): ChannelVm

    suspend fun updateChannel(serverId: String,
                              channelId: String,
                              body: CreateChannelBody):  ChannelVm

    suspend fun deleteChannel(serverId: String,
                              channelId: String):  Void?

    suspend fun getPermissions(serverId: String): List<PermissionVm>
}
