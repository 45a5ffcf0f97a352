/*
 * Fetches one user's server profile through ServerService inside doBiz when the screen starts,
 * then posts the result to userInfo LiveData for the view to observe.
 */
package com.u17173.ark_client_android.page.user.info

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely as doBiz
import ark.data.service.ServerService
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.ServerUser
import h.b.z0

class UserInfoViewModel(
    private val serverService: ServerService,
    private val serverId: String,
    private val userId: String,
) : BaseStateViewModel() {

    val userInfo = MutableLiveData<ServerUser>()

    override fun onLoadData() {
        doBiz(z0.b()) {
            val user = serverService.getServerUser(serverId, userId)
            userInfo.postValue(user)
        }
    }

    override fun onRetry() {
    }

    override fun onStart() {
        // Each onStart triggers a new fetch, so coming back to the screen reloads the user instead
        // of keeping the earlier value.
        onLoadData()
    }

}
