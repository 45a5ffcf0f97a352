package com.u17173.ark_client_android.page.channel.mention.user

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.ServerUserVm

import app.net.launchSafely
import app.remote.api.ServerApi

import kotlinx.coroutines.Dispatchers

/**
 * (channel) 提及用户 ViewModel
 *
 */
class ChannelUserMentionViewModel(private val serverService: ServerApi, private val serverId: String, private val hasMentionEveryone: Boolean) : BaseStateViewModel() {

    // 所有用户
    val users = mutableListOf<ServerUserVm>()
    // 用户数据
    val usersLiveData = MutableLiveData<List<ServerUserVm>>()

    /**
     * One shared everyone entry, with id "everyone" and the name 所有人 ("everyone").
     */
    private val everyoneUser by lazy { ServerUserVm("everyone", "所有人", "", 'A', mutableListOf()) }

    // 最近一次搜索的序号
    @Volatile
    private var searchSeq = 0

    override fun onLoadData() {
        searchUsers("")
    }

    override fun onStart() {
        onLoadData()
    }

    override fun onRetry() {
        onLoadData()
    }

    /** 搜索成员 */
    fun searchUsers(text: String) {
        // 状态：1 加载中，2 内容，3 失败，4 空
        viewState.value = 1
        val seq = ++searchSeq
        launchSafely(this, Dispatchers.IO, {
            val tmpUsers = serverService.searchServerUsers(serverId, text)
            // An empty query fills the shared users list that the activity reuses when the search
            // is cleared, with everyone first when allowed, also when a newer search has started.
            if (TextUtils.isEmpty(text)) {
                users.clear()
                if (hasMentionEveryone) {
                    users.add(everyoneUser)
                }
                users.addAll(tmpUsers)
            }
            // Only the latest search is shown.
            if (seq != searchSeq) return@launchSafely
            if (TextUtils.isEmpty(text)) {
                viewState.postValue(2)
                usersLiveData.postValue(users)
            } else {
                if (tmpUsers.isEmpty()) {
                    // A search with no matches only switches to the empty state, and usersLiveData
                    // keeps its previous list.
                    viewState.postValue(4)
                } else {
                    usersLiveData.postValue(tmpUsers)
                    viewState.postValue(2)
                }
            }
        }, {
            // Any failure in the request ends in state 3, the failed state.
            if (seq == searchSeq) viewState.postValue(3)
        })
    }
}
