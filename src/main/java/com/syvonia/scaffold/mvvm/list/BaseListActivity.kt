package com.syvonia.scaffold.mvvm.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.syvonia.scaffold.mvvm.state.BaseStateActivity

/**
 * A state page holding a list: the first RecyclerView of the layout shows dataAdapter, the first SmartRefreshLayout
 * refreshes and loads more through the view model. The page hands each loaded page to the *Succeed / *Failed methods.
 */
abstract class BaseListActivity<VM : BaseListViewModel> : BaseStateActivity<VM>() {

    var recyclerView: RecyclerView? = null

    var refreshLayout: SmartRefreshLayout? = null

    val dataAdapter = MultiTypeAdapter()

    /**
     * Registers the item view binders of the list on rvAdapter.
     */
    abstract fun registerItemViewBinder(rvAdapter: MultiTypeAdapter)

    open fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initView() {
        val content = findViewById<ViewGroup>(android.R.id.content)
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

/**
 * The first view of the given type in the tree under view, depth first, view itself included.
 */
internal fun <T : View> findFirst(view: View?, type: Class<T>): T? {
    if (view == null) return null
    if (type.isInstance(view)) return type.cast(view)
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            findFirst(view.getChildAt(i), type)?.let { return it }
        }
    }
    return null
}
