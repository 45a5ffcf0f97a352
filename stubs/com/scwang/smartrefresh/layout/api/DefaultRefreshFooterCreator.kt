// Stands in for SmartRefreshLayout 1.x's DefaultRefreshFooterCreator (com.scwang.smartrefresh:SmartRefreshLayout, not served).
package com.scwang.smartrefresh.layout.api

import android.content.Context

fun interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter
}
