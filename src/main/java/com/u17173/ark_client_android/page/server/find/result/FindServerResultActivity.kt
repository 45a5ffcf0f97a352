/*
 * Paged two-column grid of servers matching a search term. The term arrives as the title_params
 * intent extra and is handed to the view model. The view model's pageData LiveData then drives the
 * list, with each emission carrying a load type and either a page or null. ServerVm items are
 * drawn by RecommendServerViewBinder, and tapping one opens the server info page.
 */
package com.u17173.ark_client_android.page.server.find.result

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.page.ServerInfoRouter
import app.data.ServiceHub
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.BaseListActivity
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.page.server.discover.viewbinder.RecommendServerViewBinder
import com.u17173.ark_data.vm.ServerVm

/**
 * 查找结果列表页
 */
@Route(path = "/page/server/find/result")
class FindServerResultActivity : BaseListActivity<FindServerResultViewModel>() {
    /**
     * Read lazily, on first use when the view model is created; a missing extra becomes an empty
     * string.
     */
    private val titleParam: String by lazy {
        intent.getStringExtra("title_params") ?: ""
    }

    override fun initView() {
        super.initView()

        findViewById<TextView>(R.id.toolbarTitle).text = "查找结果"
        refreshLayout?.d(false)
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(2, 0, 10, 10))
    }

    override fun getViewModel(): FindServerResultViewModel? {
        return FindServerResultViewModel(
            ServiceHub.instanceHolder.serverRepository,
            titleParam
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_find_result
    }

    override fun registerEvent() {
        super.registerEvent()
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
    }

    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        rvAdapter.register(ServerVm::class.java, RecommendServerViewBinder {
            // Items without an id are ignored, which also keeps the id!! below from throwing.
            if (TextUtils.isEmpty(it.id)) return@RecommendServerViewBinder

            // Opens the server info page with the item's id and joined flag.
            ServerInfoRouter.openServerInfo(it.id!!, it.joined)

        })
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(this, 2)
    }

    override fun observerData() {
        super.observerData()
        // Each emission picks success or failure by whether pageData is null, then picks the
        // handler by type: 0 is the initial load, 1 a refresh and 2 a load more. Any other type is
        // ignored. A null datas list counts as an empty page; for example, type 2 with datas null
        // and isLastPage true calls loadMoreSucceed(emptyList(), true).
        mViewModel?.pageData?.observe(this, Observer { vmLoadPageDataInfo ->

            vmLoadPageDataInfo.pageData?.let { pageData ->
                when (vmLoadPageDataInfo.type) {
                    1 -> refreshSucceed(pageData.datas ?: emptyList(), pageData.isLastPage)
                    0 -> initLoadSucceed(pageData.datas ?: emptyList(), pageData.isLastPage, pageData.isFirstPage)
                    2 -> loadMoreSucceed(pageData.datas ?: emptyList(), pageData.isLastPage)
                }

            } ?: run {
                // A null pageData goes to the failure handler for the same type.
                when (vmLoadPageDataInfo.type) {
                    1 -> refreshFailed()
                    0 -> initLoadFailed()
                    2 -> loadMoreFailed()
                }
            }
        })
    }


    override fun unregisterEvent() {
    }

    override fun observerEvent() {
    }
}
