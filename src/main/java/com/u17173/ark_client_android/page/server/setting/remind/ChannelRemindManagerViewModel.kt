/*
 * Backs a screen that lists a server's channels and switches message notification on or off for
 * one channel or for all of them through ServerApi. onLoadData merges the channel groups into one
 * list and counts the channels whose needNotified is set. setAllNotified and toggleNotify send
 * changes to the server and flip the local flags only when the call returns true. The private
 * notifiedCount is compared with the list size to keep allNotified in step. Results go to the UI
 * through the LiveData fields, using postValue from the launched blocks.
 */
package com.u17173.ark_client_android.page.server.setting.remind

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.BatchPostUpdateNotifiedBody
import com.u17173.ark_data.vm.ChannelVm
import h.b.z0

class ChannelRemindManagerViewModel(
  private val serverService: ServerApi,
  private val serverId: String
) : BaseStateViewModel() {

  /**
   * Passes the constructor's ServerApi and serverId into every model it creates and casts it to T
   * without checking modelClass.
   */
  class Factory(
    private val serverService: ServerApi,
    private val serverId: String
  ) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
      return ChannelRemindManagerViewModel(serverService, serverId) as T
    }
  }

  val channels: MutableLiveData<List<ChannelVm>> = MutableLiveData()

  // 频道更新
  val channelUpdate: MutableLiveData<Pair<ChannelVm?, Int>> = MutableLiveData()
  // 是否开启了全部消息通知
  val allNotified: MutableLiveData<Boolean> = MutableLiveData()

  // 批量操作通知结果
  val batchNotifyResult: MutableLiveData<Boolean?> = MutableLiveData()

  /**
   * Running number of channels with needNotified set; refreshAllNotified compares it with the list
   * size, so it must move with every flag change.
   */
  private var notifiedCount = 0

  /**
   * 设置所有频道消息通知
   */
  fun setAllNotified(notified: Boolean) {
    launchSafely(z0.b(), {
      channels.value?.also {
        // Builds one request entry per channel, carrying the same notified value for each.
        val requestBody = it.map { channelVm ->
          val id = channelVm.id
          // A channel id that does not parse as an Int, or a null id, is sent as -1. For example,
          // "12" becomes 12 and "abc" becomes -1.
          val serverId = id?.let {
            channelId -> channelId.toIntOrNull()
          } ?: -1
          BatchPostUpdateNotifiedBody.NotifiedBody(serverId, notified)
        }
        if (serverService.markUpdatesNotified(requestBody)) {
          channels.value?.forEach { channelVm ->
            channelVm.needNotified = notified
          }
          // After a batch change all channels share one state, so the count is either the full
          // size or 0.
          notifiedCount = if (notified) it.size else 0
          batchNotifyResult.postValue(notified)

        } else {
          // If the server refuses, the flags and count stay as they were, and allNotified is
          // posted again from them.
          refreshAllNotified(it.size)
          batchNotifyResult.postValue(null)
        }
      }
    }, {
      // The select-all box shows the unchanged state again.
      refreshAllNotified(channels.value?.size ?: 0)
      batchNotifyResult.postValue(null)
    })
  }

  /**
   * 刷新allNotified
   */
  private fun refreshAllNotified(listSize: Int) {
    // With 3 channels and notifiedCount 3 this posts true; with notifiedCount 2 it posts false.
    allNotified.postValue(notifiedCount == listSize)
  }

  /**
   * 开关消息通知
   */
  fun toggleNotify(channelVm: ChannelVm, position: Int) {
    launchSafely(z0.b(), {
      val id = channelVm.id
      // Channels with a null or empty id are skipped and post no update at all.
      if (!(TextUtils.isEmpty(id))) {
        // The server gets the inverted flag first; the local flag and count change only if it
        // returns true.
        if (serverService.setServerNotification(
            id!!, !channelVm.needNotified
          )
        ) {
          channelVm.needNotified = !channelVm.needNotified
          if (channelVm.needNotified) {
            notifiedCount++
          } else {
            notifiedCount--
          }
          refreshAllNotified(channels.value?.size ?: 0)
        }
        // Posted even when the server refuses, so the row is rebound to its unchanged state.
        channelUpdate.postValue(channelVm to position)
      }
    }, {
      // The channel is null here, and only the position tells the observer which row to restore.
      channelUpdate.postValue(null to position)
    })
  }

  override fun onLoadData() {
    viewState.value = 1
    launchSafely(z0.b(), {
      val groups = serverService.getChannelGroupList2(serverId)
      val list = ArrayList<ChannelVm>()
      // 各分组的频道合并成一个list
      groups.forEach {
        list.addAll(it.items)
      }
      list.toList().forEach {
        if (it.needNotified.not()) {
          allNotified.postValue(false)
        } else {
          notifiedCount++
        }
      }
      // Sets allNotified from the final count, so an empty list gives 0 == 0 and posts true.
      refreshAllNotified(list.size)
      channels.postValue(list)
      viewState.postValue(2)
    }, {
      viewState.postValue(3)
    })
  }

  override fun onRetry() {
    onLoadData()
  }

}
