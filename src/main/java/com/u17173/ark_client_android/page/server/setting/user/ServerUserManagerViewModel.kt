package com.u17173.ark_client_android.page.server.setting.user

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.ServerUserVm
import app.net.launchSafely
import app.remote.api.ServerApi
import kotlinx.coroutines.Dispatchers

class ServerUserManagerViewModel(
    private val serverId: String,
    private val serverService: ServerApi
) : BaseStateViewModel() {

    val serverUsers = MutableLiveData<List<ServerUserVm>>()
    val userList by lazy {
        mutableListOf<ServerUserVm>()
    }

    @Volatile
    private var searchSeq = 0

    fun searchUsers(text: String) {
        val seq = ++searchSeq
        // view states: 1 loading, 2 content, 3 error, 4 empty
        viewState.value = 1
        launchSafely(
            this,
            Dispatchers.IO,
            {
                val result = serverService.searchServerUsers(serverId, text)
                // Only an empty query refreshes the userList cache, also when a newer search has
                // started; results of a real search never overwrite it.
                if (TextUtils.isEmpty(text)) {
                    userList.clear()
                    if (!result.isNullOrEmpty()) userList.addAll(result)
                }
                // Only the latest search is shown.
                if (seq != searchSeq) return@launchSafely
                // Null or empty results set state 4 and leave serverUsers unchanged.
                if (result.isNullOrEmpty()) {
                    viewState.postValue(4)
                } else {
                    viewState.postValue(2)
                    serverUsers.postValue(result)
                }
            },
            {
                if (seq == searchSeq) {
                    viewState.postValue(3)
                }
            }
        )
    }

    override fun onLoadData() {
        // An empty query loads the full member list.
        searchUsers("")
    }

    override fun onRetry() {
        onLoadData()
    }
}
