/*
 * Runs a keyword search over one server's messages and publishes pages of rendered message view
 * models to observers. search, onRefresh and onLoadMore each call the remote API on the IO
 * dispatcher and pass the result to loadPage, which converts it, merges it into messages and posts
 * it tagged with its load type. searchMeta holds the page cursor: a fresh load replaces it from
 * the response, and each non-empty page moves it forward for the next load-more. keyword is set
 * only by search and reused by refresh, load-more and retry.
 */
package com.u17173.ark_client_android.page.channel.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.net.launchSafely
import app.lanterix.MessageRenderer
import app.remote.api.MessageApi
import app.channel.mapper.MessageMapper
import app.channel.mapper.ResponseMapper
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.u17173.ark_data.enumtype.LoadDataType
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.SearchLoadPageDataInfo
import com.u17173.ark_data.model.SearchMetaData
import com.u17173.ark_data.model.SearchPage
import com.u17173.ark_data.vm.MessageVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelChatSearchMessageViewModel(
    private val messageService: MessageApi,
    private val serverId: String
) : BaseListViewModel() {

    val searchPageData = MutableLiveData<SearchLoadPageDataInfo<MessageVm>>()

    var searchMeta = SearchMetaData()

    var messages = mutableListOf<MessageVm>()

    @Volatile
    private var keyword = ""

    private val api: MessageRenderer by lazy { MessageRenderer() }

    /**
     * Positions continue from the current list size, so with 20 messages held the new ones get 20,
     * 21 and so on; each is also rendered, marked not continuous and set to show its user.
     */
    private fun convertMessages(result: List<Message>): MutableList<MessageVm> {
        var pos = messages.size
        return MessageMapper.toMessageVms(result) {
            api.renderMessage(it)
            it.pos = pos
            pos++
            it.continuous = false
            it.user?.showUser = true
        }.toMutableList()
    }

    /**
     * A null result or null data posts a page with no payload and leaves messages and searchMeta
     * unchanged. Type 0 replaces the list, type 1 prepends and any other type appends.
     */
    private suspend fun loadPage(result: SearchPage<Message>?, @LoadDataType loadDataType: Int) {
        if (result == null) {
            searchPageData.postValue(SearchLoadPageDataInfo<MessageVm>(loadDataType, null))
            return
        }

        val messages = result.data
        if (messages == null) {
            searchPageData.postValue(SearchLoadPageDataInfo<MessageVm>(loadDataType, null))
            return
        }

        val msgList = convertMessages(messages)

        when (loadDataType) {
            0 -> {
                // convertMessages numbered from the old list size, so a replacing load must
                // renumber from 0.
                msgList.forEachIndexed { index, vm -> vm.pos = index }
                this.messages = msgList
                result.page?.let {
                    searchMeta = it
                }
            }
            1 -> {
                this.messages.addAll(0, msgList)

            }
            else -> {
                this.messages.addAll(msgList)
            }
        }

        val pageVm = ResponseMapper.toSearchPageVm(result.page, msgList)
        // The published number is the page just loaded, read before the increment: a fresh load
        // reporting page 1 shows 1 and leaves the cursor at 2, and a null number becomes 1.
        pageVm.pageNumber = searchMeta.pageNumber
        pageVm.totalPages = searchMeta.totalPages
        // advance to the page requested by the next load
        searchMeta.pageNumber = (searchMeta.pageNumber ?: 0) + 1
        // The null paths use postValue, but this path sets value on the main thread and suspends
        // until it has done so.
        withContext(Dispatchers.Main) {
            searchPageData.value = SearchLoadPageDataInfo<MessageVm>(loadDataType, pageVm)
        }

    }


    fun search(title: String) {
        keyword = title
        viewState.postValue(1)
        launchSafely(Dispatchers.IO, {
            val result = messageService.searchServerMessages(serverId, title)
            // a reply for text that has since changed is dropped
            if (keyword == title) {
                loadPage(result, 0)
            }
        }) {
            // on failure, report the error state and publish an empty page
            if (keyword == title) {
                viewModelScope.launch {
                    viewState.postValue(3)
                    loadPage(null, 0)
                }
            }
        }
    }

    override fun onLoadData() {
        // ignore
    }


    override fun onLoadMore() {
        launchSafely(Dispatchers.IO, {
            // Uses the stored keyword and the advanced cursor; unlike search, there is no check
            // that the keyword is unchanged.
            val result = messageService.searchServerMessages(serverId, keyword,
                page = searchMeta.pageNumber)
            loadPage(result, 2)
        }) {
            viewState.postValue(3)
            viewModelScope.launch {
                loadPage(null, 2)
            }
        }
    }

    override fun onRefresh() {
        launchSafely(Dispatchers.IO, {
            val result = messageService.searchServerMessages(serverId, keyword)
            loadPage(result, 0)
        }) {
            viewModelScope.launch {
                viewState.postValue(3)
                loadPage(null, 0)
            }
        }

    }

    override fun onRetry() {
        // A retry repeats the last keyword as a fresh search, which resets the list and cursor.
        search(keyword)
    }

    /**
     * Builds this view model with the given API and server id for whatever class is requested; the
     * cast is unchecked.
     */
    class Factory(
        private val messageService: MessageApi,
        private val serverId: String
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ChannelChatSearchMessageViewModel(messageService, serverId) as T
        }
    }
}
