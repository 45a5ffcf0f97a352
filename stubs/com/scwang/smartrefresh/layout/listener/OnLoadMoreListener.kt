// Stands in for SmartRefreshLayout 1.x's OnLoadMoreListener (com.scwang.smartrefresh:SmartRefreshLayout, not served).
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
