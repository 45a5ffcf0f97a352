/*
 * Holds the server settings screen's state. onLoadData fetches the server and its permissions on
 * the IO dispatcher and publishes them through serverLiveData, while deleteServer reports its
 * outcome through finishedLiveData.
 */
package com.u17173.ark_client_android.page.server.setting

import androidx.lifecycle.MutableLiveData

import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.vm.ServerVm

import app.remote.api.ServerApi
import app.net.launchSafely

import kotlinx.coroutines.Dispatchers

/**
 * 群组设置 viewModel
 */
class ServerSettingViewModel(private val serverId: String,
                             private val serverService: ServerApi)
    : BaseStateViewModel() {
    //服务器
    var serverLiveData = MutableLiveData<ServerVm>()
    //解散服务器是否成功
    var finishedLiveData = MutableLiveData<Boolean>()

    /**
     * Runs on the IO dispatcher, so results go out with postValue. True is posted only after the
     * service call returns, and false when launchSafely's error branch runs.
     */
    fun deleteServer(serverName: String) {
        launchSafely(dispatcher = Dispatchers.IO, block = {
            serverService.getServerIconUrl(serverId, serverName)
            finishedLiveData.postValue(true)
        }, error = {
            finishedLiveData.postValue(false)
        })
    }

    /**
     * Permissions are requested after the server and attached to it before posting, so observers
     * receive both together. viewState gets 2 after success and 4 on a failure in either call.
     */
    override fun onLoadData() {
        launchSafely(dispatcher = Dispatchers.IO, block = {
            val serverVm = serverService.getServerById(serverId)
            serverVm.permissions = serverService.getPermissions(serverId)
            serverLiveData.postValue(serverVm)
            viewState.postValue(2)
        }, error = {
            viewState.postValue(4)
        })
    }

    /**
     * Retry repeats the full load, including both requests.
     */
    override fun onRetry() {
        onLoadData()
    }
}
