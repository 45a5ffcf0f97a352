/*
 * Keeps one shared list of recommended servers for a single tag and publishes it through LiveData.
 * onLoadData clears the list, may fetch an invite and put its server first, then appends the first
 * page and stores its cursor in metaData. onLoadMore appends the following pages from that cursor,
 * so it relies on onLoadData having run first. setServerJoined updates matching entries on the
 * main thread and emits per-item changes, and onRetry repeats the first load.
 */
package com.u17173.ark_client_android.page.server.discover.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.launchSafely
import app.channel.mapper.ServerMapper
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.u17173.ark_data.model.InviteInfo
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.MetaData
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiscoverListViewModel(private val mService: ServerApi, private val tagId: String) : BaseListViewModel() {

    /**
     * Written from IO threads and read on Main, so every access locks on the list itself.
     */
    val servers = mutableListOf<ServerVm>()

    // 列表分页结果
    val pageData = MutableLiveData<LoadPageDataInfo<ServerVm>>()

    // 分页参数
    private var metaData = MetaData()

    // 服务器列表单项变化
    val itemChanges = MutableLiveData<ChangeItemInfo<ServerVm>>()

    // 单个服务器数据
    val serverData = MutableLiveData<ServerVm>()

    // 邀请信息
    val inviteInfo = MutableLiveData<InviteInfo>()

    override fun onStart() {

    }

    /**
     * Runs on Main while holding the list lock, so the callback can set LiveData values directly;
     * it is called once per entry with that id, and not at all if none matches.
     */
    suspend fun forEachServerById(serverId: String, callback: (server: ServerVm, index: Int) -> Unit) {
        withContext(Dispatchers.Main) {
            synchronized(servers) {
                servers.forEachIndexed { index, serverVm ->
                    if (serverVm.id == serverId) {
                        callback(serverVm, index)
                    }
                }
            }
        }
    }

    fun setServerJoined(serverId: String, joined: Boolean) {
        viewModelScope.launch {
            forEachServerById(serverId) { serverVm, index ->
                serverVm.joined = joined
                itemChanges.value = ChangeItemInfo(index, serverVm, 2, serverVm.joined)
            }
        }
    }

    override fun onLoadData() {
        viewState.value = 1
        launchSafely(Dispatchers.IO, {
            synchronized(servers) { servers.clear() }
            // 全部标签下且尚无邀请信息时请求邀请
            var invite = this@DiscoverListViewModel.inviteInfo.value
            if (tagId == "tag_all_id" && invite == null) {
                invite = mService.getInviteInfo()
                inviteInfo.postValue(invite)
            }
            // An invite to a server the user has not joined puts that server ahead of the
            // recommendations.
            if (invite != null && !invite.isJoined) {
                invite.server?.let {
                    synchronized(servers) { servers.add(ServerMapper.toServerVm(it)) }
                }
            }
            val pageVm = mService.getRecommendServers(null, null, tagId)
            pageVm.datas?.let {
                synchronized(servers) { servers.addAll(it) }
            }
            metaData.after = pageVm.after
            // The posted page carries the whole accumulated list rather than just the fetched
            // page; an invite server plus 20 recommendations gives 21 items.
            pageVm.datas = servers
            pageData.postValue(LoadPageDataInfo(0, pageVm))
        }) {
            pageData.postValue(LoadPageDataInfo(0, null))
        }
    }

    override fun onLoadMore() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val pageVm = mService.getRecommendServers(null, metaData.after, tagId)
                    // Whatever cursor the response returns replaces the stored one before the next
                    // call uses it.
                    metaData.after = pageVm.after
                    pageVm.datas?.let {
                        synchronized(servers) { servers.addAll(it) }
                    }
                    pageData.postValue(LoadPageDataInfo(2, pageVm))
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    pageData.postValue(LoadPageDataInfo(2, null))
                }
            }
        }
    }

    override fun onRefresh() {

    }

    override fun onRetry() {
        onLoadData()
    }

}
