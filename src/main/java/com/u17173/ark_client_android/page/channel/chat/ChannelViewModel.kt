/*
 * Holds the chat channel shown on screen and loads its permissions from the channel API on an IO
 * coroutine, adding them to the channel's own permission list and publishing that list through
 * permissionsLiveData. Starting and retrying both rerun the same load, which also clears any
 * mention channel entry in the global cache.
 */
package com.u17173.ark_client_android.page.channel.chat

import androidx.lifecycle.viewModelScope
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_client_android.compoent.busevent.BusMutableLiveData
import com.u17173.ark_data.enumtype.PermissionType
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.PermissionVm
import app.callback.StringConsumer
import app.net.ErrorReporter
import app.remote.api.ChannelApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelViewModel(
    private val channelService: ChannelApi,
    private val channelListStateHandler: StringConsumer) :
    BaseStateViewModel() {

    var channelLiveData = BusMutableLiveData<ChannelVm>()
        private set

    val permissionsLiveData = BusMutableLiveData<List<PermissionVm>>()

    @JvmField
    var channelId = ""

    fun getChannel() = channelLiveData.value

    fun selectChannel(id: String) {
        channelListStateHandler.accept2(id)
    }

    /**
     * True only when the current channel has a permission whose slug equals the given type; a
     * missing channel or permission list gives false.
     */
    fun hasPermission(@PermissionType permissionType: String): Boolean =
        getChannel()?.permissions?.any {
            it.slug == permissionType
        } ?: false

    override fun onLoadData() {
        // With no channel, channelId becomes empty.
        channelId = getChannel()?.id ?: ""
        //处理默认at频道
        if (CacheProvider.getInstance().globalCache.containsKey("mention_channel_id")) {
            CacheProvider.getInstance().globalCache.remove("mention_channel_id")
        }

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The fetched permissions are appended to the channel's list, which is what
                    // hasPermission reads; with no channel the request is skipped, an empty list
                    // is posted and the state still becomes loaded.
                    getChannel()?.permissions?.addAll(channelService.getPermissions(channelId))
                    permissionsLiveData.postValue(getChannel()?.permissions ?: ArrayList())
                    // 2: loaded
                    viewState.postValue(2)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    // 3: failed
                    viewState.postValue(3)
                }
            }
        }
    }

    override fun onRetry() {
        onLoadData()
    }

    override fun onStart() {
        onLoadData()
    }


}
