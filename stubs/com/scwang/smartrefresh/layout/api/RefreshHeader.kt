// Stands in for SmartRefreshLayout 1.x's RefreshHeader (com.scwang.smartrefresh:SmartRefreshLayout, not served), with
// the callbacks of its RefreshInternal that headers override; the stand-in layout calls none of them, so each has a
// do-nothing default.
package com.scwang.smartrefresh.layout.api

import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

interface RefreshHeader {

    fun getView(): View = this as View

    fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    fun setPrimaryColors(vararg colors: Int) {}

    fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}

    fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int = 0

    fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    fun isSupportHorizontalDrag(): Boolean = false

    fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {}
}
