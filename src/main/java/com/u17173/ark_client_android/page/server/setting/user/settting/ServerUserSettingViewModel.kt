/*
 * Loads a server's roles on an IO dispatcher and publishes them through LiveData. It keeps the
 * user's selected roles in a SparseArray keyed by numeric role id. The constructor roles are put
 * back into that selection on each load, and an adapter or view can change it. saveUserRoles sends
 * the selected keys through sortChannelIds and then posts the selected roles.
 */
package com.u17173.ark_client_android.page.server.setting.user.settting

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import app.remote.api.ServerApi
import app.net.launchSafely
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.Role
import kotlinx.coroutines.Dispatchers

class ServerUserSettingViewModel(private val serverService: ServerApi,
                                 private val serverId: String,
                                 private val roles: List<Role>) : BaseStateViewModel() {

    val rolesData = MutableLiveData<List<Role>>()
    val selectedRolesData = MutableLiveData<ArrayList<Role>>()
    /**
     * Keys are role ids parsed with toIntOrNull, so a role whose id is null or not an integer can
     * never be held here.
     */
    val selectedRoles: SparseArray<Role> by lazy { SparseArray<Role>() }

    override fun onRetry() {
        onLoadData()
    }

    override fun onLoadData() {
        launchSafely(Dispatchers.IO, block = {
            // 更新角色列表
            val roleList = serverService.getRoles(serverId)

            // 已选择重新赋值
            roles.forEach {
                // put replaces an existing key, so repeated loads do not duplicate entries, but
                // they also keep any ids added since.
                it.id?.toIntOrNull()?.let { id -> selectedRoles.put(id, it) }
            }

            // 需要更新视图
            if (roleList == null || roleList.isEmpty()) {
                // 无角色数据
                viewState.postValue(4)
            } else {
                // 更新角色数据
                rolesData.postValue(roleList)
                // 显示成功
                viewState.postValue(2)
            }
        }, error = {
            // 请求失败
            viewState.postValue(3)
        })
    }

    fun saveUserRoles(userId: String) {
        launchSafely(Dispatchers.IO, {
            val keyList = ArrayList<Int>()
            val roleList = ArrayList<Role>()
            // 获取key列表
            for (i in 0 until selectedRoles.size()) {
                // SparseArray keeps its keys in ascending order, so selecting ids 7 and then 3
                // gives keyList [3, 7], with roleList in the same order.
                keyList.add(selectedRoles.keyAt(i))
                roleList.add(selectedRoles.valueAt(i))
            }
            // 保存用户角色
            serverService.sortChannelIds(serverId, userId, keyList)
            selectedRolesData.postValue(roleList)
        }, error = {
            // 保存失败
            selectedRolesData.postValue(null)
        })
    }
}
