/*
 * Shows the loading, failed-with-retry or empty appearance for a numeric state. It is applied once
 * at construction and again each time refreshStateView is called after viewState changes.
 */
package com.u17173.ark_client_android.compoent.state

import android.content.Context
import android.view.View
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.u17173.ark_client_android.R
import f.t.b.a

/**
 * 加载中、加载失败、空数据等状态下显示的布局
 */
class GlobalStatusView(context: Context, var viewState: Int?, var holder: a.d_2) : QMUIEmptyView(context) {
    init {
        refreshStateView()
    }

    fun refreshStateView() {
        // Any other value, including null, leaves the current display unchanged.
        when (viewState) {
            // 加载中
            1 -> {
                show(true)
            }
            // 加载失败
            3 -> {
                // holder is read when the retry button is clicked, so replacing it later changes
                // what runs. If e(3) returns null, nothing runs.
                show(false, ResourcesUtil.getString(R.string.base_state_load_failed_title),
                        null, ResourcesUtil.getString(R.string.base_state_retry_content), View.OnClickListener { holder.e(3)?.run() })
            }
            // 空数据
            4 -> {
                show(ResourcesUtil.getString(R.string.base_state_empty_title), null)
            }
        }
    }

}
