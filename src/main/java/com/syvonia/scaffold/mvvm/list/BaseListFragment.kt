package com.syvonia.scaffold.mvvm.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.syvonia.scaffold.mvvm.state.BaseStateFragment

/**
 * The fragment form of BaseListActivity: the first RecyclerView of the layout shows dataAdapter, the first SmartRefreshLayout
 * refreshes and loads more through the view model. The page hands each loaded page to the *Succeed / *Failed methods.
 */
abstract class BaseListFragment<VM : BaseListViewModel> : BaseStateFragment<VM>() {

    var recyclerView: RecyclerView? = null

    var refreshLayout: SmartRefreshLayout? = null

    open val dataAdapter: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * Registers the item view binders of the list on rvAdapter.
     */
    abstract fun registerItemViewBinder(rvAdapter: MultiTypeAdapter)

    open fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

    override fun initView() {
        val content = requireView()
        recyclerView = findFirst(content, RecyclerView::class.java)
        refreshLayout = findFirst(content, SmartRefreshLayout::class.java)
        registerItemViewBinder(dataAdapter)
        recyclerView?.layoutManager = getLayoutManager()
        recyclerView?.adapter = dataAdapter
    }

    override fun registerEvent() {
        refreshLayout?.setOnRefreshListener { mViewModel?.onRefresh() }
        refreshLayout?.setOnLoadMoreListener { mViewModel?.onLoadMore() }
    }

    /**
     * The first page: data becomes the list's items (an empty one shows the empty view).
     */
    open fun initLoadSucceed(data: List<Any>, isLastPage: Boolean, isFirstPage: Boolean) {
        dataAdapter.items = data
        dataAdapter.notifyDataSetChanged()
        refreshLayout?.setNoMoreData(isLastPage)
        if (data.isEmpty()) showEmpty() else showContent()
    }

    open fun initLoadFailed() {
        showLoadFailed()
    }

    open fun refreshSucceed(data: List<Any>, isLastPage: Boolean) {
        dataAdapter.items = data
        dataAdapter.notifyDataSetChanged()
        refreshLayout?.finishRefresh()
        refreshLayout?.setNoMoreData(isLastPage)
        if (data.isEmpty()) showEmpty() else showContent()
    }

    open fun refreshFailed() {
        refreshLayout?.finishRefresh(false)
    }

    /**
     * The next page, already added at the end of the list's items by the page: only the new rows are bound.
     */
    open fun loadMoreSucceed(data: List<Any>, isLastPage: Boolean) {
        refreshLayout?.finishLoadMore()
        dataAdapter.notifyItemRangeInserted(dataAdapter.items.size - data.size, data.size)
        refreshLayout?.setNoMoreData(isLastPage)
    }

    open fun loadMoreFailed() {
        refreshLayout?.finishLoadMore(false)
    }
}

