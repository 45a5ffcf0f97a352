/*
 * Fetches role names on start, runs a role removal call and a role update for one server, and
 * reports the results through LiveData; the work runs on Dispatchers.IO, so results go out with
 * postValue.
 */
package com.u17173.ark_client_android.page.server.setting.roles.create

import androidx.lifecycle.MutableLiveData
import com.syvonia.scaffold.mvvm.BaseViewModel
import app.net.launchSafely
import app.remote.api.ServerApi
import com.u17173.ark_data.model.PutRoleData
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.ServerUser
import kotlinx.coroutines.Dispatchers

class CreateRoleViewModel(private val serverId: String, private val serverService: ServerApi) : BaseViewModel() {
    val deleteResult = MutableLiveData<Boolean>()
    val savedRole = MutableLiveData<Role>()
    val roleNames = MutableLiveData<List<String>>()

    override fun onStart() {
        launchSafely(Dispatchers.IO, {
            roleNames.postValue(serverService.getHistoryKeywords())
        })
    }

    /**
     * 删除
     */
    fun deleteRole(roleId: String) {
        launchSafely(Dispatchers.IO, {
            serverService.getServerBanner(serverId, roleId)
            // Runs only if the call above returns normally; otherwise the second lambda posts
            // false, so observers get one Boolean per call.
            deleteResult.postValue(true)
        }, {
            deleteResult.postValue(false)
        })
    }

    /**
     * 保存角色信息
     */
    fun saveRole(roleId: String, putRoleData: PutRoleData, users: ArrayList<ServerUser>) {
        launchSafely(Dispatchers.IO, {
            // Null or non-numeric user ids become -1, e.g. "42" -> 42 and "x" -> -1; this
            // overwrites users on the caller's putRoleData object.
            putRoleData.users = users.map { it.id?.let { id -> id.toIntOrNull() } ?: -1 }
            val role = serverService.updateRole(serverId, roleId, putRoleData)
            savedRole.postValue(role)
        }, {
            // Observers of savedRole must handle a null value here.
            savedRole.postValue(null)
        })
    }
}
