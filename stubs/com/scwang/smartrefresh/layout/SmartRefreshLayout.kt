// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served; the served 2.x kernel is
// built on the old support library): a plain container that keeps the listeners and state it is given, without the
// pull gestures or header and footer views.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private var onRefreshListener: OnRefreshListener? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var noMoreData = false

    fun setOnRefreshListener(listener: OnRefreshListener): SmartRefreshLayout = apply { onRefreshListener = listener }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener): SmartRefreshLayout = apply { onLoadMoreListener = listener }

    fun finishRefresh(success: Boolean = true): SmartRefreshLayout = this

    fun finishLoadMore(success: Boolean = true): SmartRefreshLayout = this

    fun setNoMoreData(noMoreData: Boolean): SmartRefreshLayout = apply { this.noMoreData = noMoreData }

    private var enableRefresh = true

    fun setEnableRefresh(enabled: Boolean): SmartRefreshLayout = apply { enableRefresh = enabled }

    /** setEnableRefresh under its lost name, as the discover list calls it. */
    fun d(enabled: Boolean): SmartRefreshLayout = setEnableRefresh(enabled)

    private var enableLoadMore = true

    private var enableLoadMoreWhenContentNotFull = true

    private var refreshHeader: RefreshHeader? = null

    fun setEnableLoadMore(enabled: Boolean): SmartRefreshLayout = apply { enableLoadMore = enabled }

    /** setEnableLoadMore under its lost name, as the chat calls it. */
    fun C(enabled: Boolean): SmartRefreshLayout = setEnableLoadMore(enabled)

    /** finishRefresh under its lost name, as the chat calls it. */
    fun u(success: Boolean): SmartRefreshLayout = finishRefresh(success)

    /** finishLoadMore under its lost name, as the chat calls it. */
    fun r(success: Boolean): SmartRefreshLayout = finishLoadMore(success)

    /** setEnableLoadMoreWhenContentNotFull under its lost name, as the chat calls it. */
    fun f(enabled: Boolean): SmartRefreshLayout = apply { enableLoadMoreWhenContentNotFull = enabled }

    /** Kept, not shown: the stand-in draws no header. */
    fun setRefreshHeader(header: RefreshHeader): SmartRefreshLayout = apply { refreshHeader = header }

    /** Runs the refresh listener as a pull-down does, while refreshing is enabled. */
    fun autoRefresh(): Boolean {
        if (!enableRefresh) return false
        onRefreshListener?.onRefresh(this)
        return true
    }

    /** Runs the load-more listener as a pull-up does, while loading more is enabled. */
    fun autoLoadMore(): Boolean {
        if (!enableLoadMore) return false
        onLoadMoreListener?.onLoadMore(this)
        return true
    }

    companion object {
        private var headerCreator: DefaultRefreshHeaderCreator? = null
        private var footerCreator: DefaultRefreshFooterCreator? = null

        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            headerCreator = creator
        }

        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
            footerCreator = creator
        }
    }
}
