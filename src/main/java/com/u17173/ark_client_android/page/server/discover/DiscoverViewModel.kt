/*
 * Loads the discover page's tag list and banner list for subscribers of this BaseStateViewModel.
 * onLoadData fetches both from ServerApi on the IO dispatcher, puts a fixed "all" tag first, then
 * sets the state and both lists on the main thread. A failure reports the error and posts the
 * failed state; onStart and onRetry both rerun the whole load.
 */
package com.u17173.ark_client_android.page.server.discover

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.DiscoverBannerBean
import com.u17173.ark_data.model.Tag
import app.net.ErrorReporter
import app.remote.api.ServerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiscoverViewModel(private val serverService: ServerApi) : BaseStateViewModel() {

    private val tags = MutableLiveData<List<Tag>>()
    private val banners = MutableLiveData<List<DiscoverBannerBean>>()

    fun getBanners(): MutableLiveData<List<DiscoverBannerBean>> = banners

    fun getTags(): MutableLiveData<List<Tag>> = tags

    override fun onLoadData() {
        // 视图状态：1 加载中，2 显示内容，3 加载失败
        viewState.value = 1
        viewModelScope.launch(ErrorReporter.createHandler { viewState.postValue(3) }) {
            withContext(Dispatchers.IO) {
                try {
                    // Both requests start before either is awaited, so the wait is about as long
                    // as the slower one; if either throws, nothing is published.
                    val lTags = async { serverService.getTags() }
                    val lBanners = async { serverService.getDiscoverBanners() }
                    val outTags = lTags.await().toMutableList()
                    outTags.add(0, Tag("tag_all_id", "公开群组"))
                    val outBanners = lBanners.await()
                    // setValue must run on the main thread. viewState is set before the lists, so
                    // its observers run while tags and banners still hold their old values.
                    withContext(Dispatchers.Main) {
                        viewState.value = 2
                        tags.value = outTags
                        banners.value = outBanners
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    // postValue is used because this still runs on an IO thread.
                    viewState.postValue(3)
                }
            }
        }
    }

    override fun onRetry() {
        onLoadData()
    }

    override fun onStart() {
        onLoadData()
    }


}
