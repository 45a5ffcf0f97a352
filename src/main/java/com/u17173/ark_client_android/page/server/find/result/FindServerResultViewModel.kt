/*
 * Runs a server search by the title given at construction and pages through the results,
 * publishing each page through pageData. onLoadData fetches the first page with a null cursor,
 * while onLoadMore fetches the next page using the cursor kept in metaData. Both append the
 * fetched items to one shared results list, and both publish with a code that tells observers
 * which kind of load produced the data.
 */
package com.u17173.ark_client_android.page.server.find.result

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.MetaData
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FindServerResultViewModel(
    private val mService: ServerApi,
    private val title: String
) : BaseListViewModel() {
    /**
     * Grows with each successful fetch. The first load publishes this whole list, while onLoadMore
     * publishes only the newly fetched page.
     */
    private var results = mutableListOf<ServerVm>()
    val pageData = MutableLiveData<LoadPageDataInfo<ServerVm>>()
    /**
     * Only its after cursor is used: the response's after value is stored here, and onLoadMore
     * passes it back to get the next page.
     */
    private var metaData = MetaData()

    override fun onStart() {
        onLoadData()
    }

    override fun onLoadData() {
        // A null or empty title skips the request entirely, so neither viewState nor pageData
        // changes.
        if (TextUtils.isEmpty(title)) {
            return
        }

        viewState.value = 1
        launchSafely(this, Dispatchers.IO, {
            val pagedData = mService.searchServers(title, null, "")
            pagedData.datas?.let {
                results.addAll(it)
            }
            metaData.after = pagedData.after
            // The response object is reused, but its items are replaced by the accumulated list
            // before it is published.
            pagedData.datas = results
            // Code 0 marks the first-load result and code 2 marks load-more. Either one comes with
            // a null payload when the request throws.
            pageData.postValue(LoadPageDataInfo(0, pagedData))
        }, {
            pageData.postValue(LoadPageDataInfo(0, null))
        })
    }

    override fun onRefresh() {
    }

    override fun onLoadMore() {
        launchSafely(this, Dispatchers.IO, {
            val pagedData = mService.searchServers(title, metaData.after, "")
            // Updating results, the cursor and pageData on the main thread lets pageData be set
            // synchronously with value instead of postValue.
            withContext(Dispatchers.Main) {
                // 执行业务逻辑
                pagedData.datas?.let {
                    results.addAll(it)
                }
                metaData.after = pagedData.after
                pageData.value = LoadPageDataInfo(2, pagedData)
            }
        }, {
            pageData.postValue(LoadPageDataInfo(2, null))
        })
    }

    override fun onRetry() {
        onLoadData()
    }
}
