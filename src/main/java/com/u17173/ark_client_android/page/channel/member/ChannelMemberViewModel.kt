/*
 * Loads a server's member list for a paged list screen. The first load and refresh request the
 * role groups and the first member page at the same time. They flatten both into one list of
 * group-name headers, each followed by its users, and later pages append plain members. Every
 * outcome reaches observers through postResult on loadPageData, with pageVm or with null on
 * failure.
 */
package com.u17173.ark_client_android.page.channel.member

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.u17173.ark_data.enumtype.LoadDataType
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.Permission
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.PageVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelMemberViewModel(
    private val serverService: ServerApi,
    private val serverId: String
) : BaseListViewModel() {

    /**
     * Next member page to request. fetchPage resets it to 0, and each successful page load
     * increments it.
     */
    private var pageIndex = 0
    val loadPageData = MutableLiveData<LoadPageDataInfo<Any?>>()
    private val pageVm by lazy { PageVm<Any?>(null, null, null) }
    private var defaultAdded = false
    /**
     * Fallback header for the paged members. fetchPage overwrites its name with the name of the
     * group marked isDefault == 1.
     */
    private val role by lazy {
        Role(
            "-1111",
            "成员",
            1,
            ArrayList<Permission>(),
            "",
            "#a6b2c2",
            false,
            ArrayList<ServerUser>()
        )
    }
    private val members by lazy { mutableListOf<Any?>() }

    override fun onLoadData() {
        viewState.value = 1
        viewModelScope.launch(ErrorReporter.createHandler {
            postResult(0, null)
        }) {
            fetchPage(0)
        }
    }

    override fun onLoadMore() {
        launchSafely(Dispatchers.IO, {
            val users = serverService.getServerMembers(serverId, pageIndex)
            // A page shorter than 30 clears the after marker, and a full page sets a non-null one.
            if (users.size < 30) {
                pageVm.setAfter(null)
            } else {
                pageVm.setAfter("1231")
            }
            members.addAll(users)
            pageIndex++
            postResult(2, users)
        }) {
            postResult(2, null)
        }
    }

    override fun onRefresh() {
        viewModelScope.launch(ErrorReporter.createHandler {
            postResult(1, null)
        }) {
            fetchPage(1)
        }
    }

    override fun onRetry() {
        onLoadData()
    }

    /**
     * A null list is taken as failure and posts an info without pageVm. postValue lets this run
     * from the IO dispatcher.
     */
    private fun postResult(@LoadDataType loadType: Int, users: List<Any?>?) {
        if (users != null) {
            pageVm.setDatas(users)
            loadPageData.postValue(LoadPageDataInfo(loadType, pageVm))
        } else {
            loadPageData.postValue(LoadPageDataInfo(loadType, null))
        }
    }

    suspend fun fetchPage(@LoadDataType loadType: Int) {
        // Paging restarts here, so the members request below always reads pageIndex as 0.
        defaultAdded = false
        pageIndex = 0
        members.clear()
        withContext(Dispatchers.IO) {
            val roleUsersDeferred = async {
                serverService.getRoleServerUsers(
                    serverId
                )
            }
            val usersDeferred = async {
                serverService.getServerMembers(
                    serverId, pageIndex
                )
            }
            val roleUsers = roleUsersDeferred.await()
            if (roleUsers.isEmpty()) {
                viewState.postValue(4)
                // With no role groups, no result is posted. withContext still waits for the
                // members request and drops its result.
                return@withContext
            }
            roleUsers.forEach {
                if (it.isDefault == 1) {
                    role.name = it.name
                }
                if (it.users.isNotEmpty()) {
                    // Tracks whether the last group with users is the default one. Example: Admin
                    // (2 users), then default Member (0 users), leaves this false, so "Member" is
                    // appended before the paged members.
                    defaultAdded = it.isDefault == 1
                    members.add(it.name ?: "")
                    members.addAll(it.users)
                }
            }
            // 如果最后添加的分组不是默认角色，那么手动添加默认角色的分组名
            if (!defaultAdded) {
                members.add(role.name ?: "")
                defaultAdded = true
            }
            val users = usersDeferred.await()
            if (users.size < 30) {
                pageVm.setAfter(null)
            } else {
                pageVm.setAfter("1231")
            }
            members.addAll(users)
            postResult(loadType, members)
            pageIndex++
        }
    }
}
