/*
 * Holds the permission settings for a channel form: the server's roles and the role ids allowed to
 * post messages or visit, both kept in createChannelBody. onStart fetches the roles and seeds the
 * two LiveData from the body's permission types. Reset methods refill an id list from every loaded
 * role and post type 0. Update methods keep only the checked ids and post type 2. Resets read
 * roles, so they include only the roles loaded so far.
 */
package com.u17173.ark_client_android.page.channel.manager.base

import android.util.SparseBooleanArray
import androidx.core.util.keyIterator
import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.Role
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseOperationChannelViewModel(private val serverId: String, private val serverService: ServerApi, open val createChannelBody: CreateChannelBody) : BaseViewModel() {

    // Permission type: 0 grants every role, 2 grants the selected roles only
    val createPermissionTypeLiveData = MutableLiveData<Int>()
    val visitPermissionTypeLiveData = MutableLiveData<Int>()

    /**
     * Filled only by loadRoles; the reset methods rebuild the id lists from it.
     */
    val roles: MutableList<Role> by lazy { mutableListOf<Role>() }

    fun loadRoles() {
        launchSafely(Dispatchers.IO, {
            val fetched = serverService.getRoles(serverId)
            // The lists that the pages read are changed on the main thread only.
            withContext(Dispatchers.Main) {
                roles += fetched
                if (createChannelBody.createMessagePermissionType == 0) {
                    // A role whose id is null or not an integer is stored as -1, so "7" gives 7
                    // and "abc" gives -1.
                    createChannelBody.createMessageRoleIds += roles.map { it.id?.toIntOrNull() ?: -1 }
                }
                if (createChannelBody.visitPermissionType == 0) {
                    createChannelBody.visitChannelRoleIds += roles.map { it.id?.toIntOrNull() ?: -1 }
                }
            }
        })
    }

    fun resetCreateRoleIds() {
        launchSafely(Dispatchers.Main, {
            createChannelBody.createMessageRoleIds.let {
                it.clear()
                it += roles.map { role -> role.id?.toIntOrNull() ?: -1 }
            }
            createPermissionTypeLiveData.postValue(0)
        })
    }

    /**
     * Keys are role ids and values mark whether each is checked, so {3: true, 5: false} leaves
     * [3]. The returned list is the body's own list, not a copy.
     */
    fun updateCreateRoleIds(roleIds: SparseBooleanArray): List<Int> {
        createChannelBody.createMessageRoleIds.clear()
        for (it in roleIds.keyIterator()) {
            if (roleIds[it]) {
                createChannelBody.createMessageRoleIds.add(it)
            }
        }
        createPermissionTypeLiveData.postValue(2)
        return createChannelBody.createMessageRoleIds
    }

    fun resetVisitRoleIds() {
        launchSafely(Dispatchers.Main, {
            createChannelBody.visitChannelRoleIds.let {
                it.clear()
                it += roles.map { role -> role.id?.toIntOrNull() ?: -1 }
            }
            visitPermissionTypeLiveData.postValue(0)
        })
    }

    fun updateVisitRoleIds(roleIds: SparseBooleanArray): List<Int> {
        createChannelBody.visitChannelRoleIds.clear()
        for (it in roleIds.keyIterator()) {
            if (roleIds[it]) {
                createChannelBody.visitChannelRoleIds.add(it)
            }
        }
        visitPermissionTypeLiveData.postValue(2)
        return createChannelBody.visitChannelRoleIds
    }

    override fun onStart() {
        loadRoles()
        // Set synchronously so observers see the body's type at once, while the later postValue
        // calls deliver on the main thread afterwards.
        createPermissionTypeLiveData.value = createChannelBody.createMessagePermissionType
        visitPermissionTypeLiveData.value = createChannelBody.visitPermissionType
    }
}
