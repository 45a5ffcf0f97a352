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

    fun searchUsers(text: String) {
        // view states: 1 loading, 2 content, 3 error, 4 empty
        viewState.value = 1
        launchSafely(
            this,
            Dispatchers.IO,
            {
                val result = serverService.searchServerUsers(serverId, text)
                // Only an empty query refreshes the userList cache; results of a real search never
                // overwrite it.
                if (TextUtils.isEmpty(text)) {
                    userList.clear()
                }
                // Null or empty results set state 4 and leave serverUsers unchanged.
                if (result.isNullOrEmpty()) {
                    viewState.postValue(4)
                } else {
                    if (TextUtils.isEmpty(text)) {
                        userList.addAll(result)
                    }
                    viewState.postValue(2)
                    serverUsers.postValue(result)
                }
            },
            {
                viewState.postValue(3)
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
