/*
 * Flattens channel groups into a single list. onStart copies every group's items, in group order,
 * into one list on the Default dispatcher. It then publishes a read-only copy through
 * channelsLiveData.
 */
package com.u17173.ark_client_android.page.channel.mention.channel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelMentionChannelViewModel(
    private val channelGroups: List<ChannelGroupVm>
) : BaseViewModel() {

    val channelsLiveData = MutableLiveData<List<ChannelVm>>()

    override fun onStart() {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                mutableListOf<ChannelVm>().let {
                    channelGroups.forEach { group ->
                        it.addAll(group.items)
                    }
                    it.toList()
                }.let {
                    // postValue is used because this runs off the main thread.
                    channelsLiveData.postValue(it)
                }
            }
        }
    }
}
