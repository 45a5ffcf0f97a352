/*
 * Loads, page by page, the users who reacted to one message with one emoji, and publishes each
 * result through pageData as a LoadPageDataInfo tagged with a page code. First load and refresh go
 * through loadPage, which reuses the cached PageVm for this emoji if there is one, or else fetches
 * the first page on the IO dispatcher and caches it. Load-more fetches the next page from the
 * cursor in metaData.after, appends it to the cached list and moves the cursor on, so a first load
 * must succeed before load-more.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user.list

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.remote.api.MessageApi
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.MetaData
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.ReactionUserVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserReactionListViewModel(
    private val messageService: MessageApi,
    private val messageId: String,
    private val emojiId: String
) : BaseListViewModel() {
    private var pageIndex = 0
    /**
     * Keyed by emojiId; once filled, loadPage returns the entry without a network call, so a
     * refresh shows cached data.
     */
    val pageVmCache = mutableMapOf<String, PageVm<ReactionUserVm>>()
    /**
     * after holds the paging cursor from the latest response and is passed as afterAt on
     * load-more.
     */
    private var metaData = MetaData()

    val pageData = MutableLiveData<LoadPageDataInfo<ReactionUserVm>>()

    override fun onStart() {
    }

    override fun onLoadData() {
        pageIndex = 0
        loadPage()
    }

    override fun onLoadMore() {
        if (TextUtils.isEmpty(emojiId)) {
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val pageVm = messageService.getReactionUsersByEmojiId(
                        messageId,
                        emojiId,
                        afterAt = metaData.after
                    )
                    withContext(Dispatchers.Main) {
                        // Code 2 marks a load-more result, apart from the 0 (first load) and 1
                        // (refresh) held in pageIndex.
                        pageData.value = LoadPageDataInfo(2, pageVm)
                    }
                    pageVm.datas?.let {
                        (pageVmCache[emojiId]?.datas as? MutableList<ReactionUserVm>)?.addAll(it)
                    }
                    metaData.after = pageVm.after
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    pageData.postValue(LoadPageDataInfo(2, null))
                }
            }
        }
    }

    override fun onRefresh() {
        pageIndex = 1
        loadPage()
    }

    override fun onRetry() {
        onLoadData()
    }

    private fun loadPage() {
        val pageVm = pageVmCache[emojiId]
        if (pageVm != null) {
            pageData.value = LoadPageDataInfo(pageIndex, pageVm)
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                var pageVm: PageVm<ReactionUserVm>? = null
                try {
                    pageVm = messageService.getReactionUsersByEmojiId(messageId, emojiId)
                    pageVmCache[emojiId] = pageVm
                    metaData.after = pageVm.after
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
                // Posted even after a failure, with a null pageVm, so observers can tell that the
                // load failed.
                pageData.postValue(LoadPageDataInfo(pageIndex, pageVm))
            }
        }
    }
}
