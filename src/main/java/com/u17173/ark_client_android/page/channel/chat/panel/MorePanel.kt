/*
 * A panel with a fixed 292 dp pop-up height that the chat input shows and hides through the
 * InputView interface by toggling its visibility.
 */
package com.u17173.ark_client_android.page.channel.chat.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.chat.input.InputView
import com.qmuiteam.qmui.util.QMUIDisplayHelper as ScreenHelper

class MorePanel(context: Context, attr: AttributeSet) : FrameLayout(context, attr), InputView {

    override fun getView(): View {
        return this
    }

    /**
     * 面板的弹出高度
     */
    override fun getViewHeight(): Int {
        return ScreenHelper.dp2px(context, 292)
    }

    override fun hide() {
        visibility = View.GONE
    }

    /**
     * Each visibility change resets the layout params to full width and the fixed height, so the
     * panel must already have params from a parent.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val layoutParams = layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = getViewHeight()
        this.layoutParams = layoutParams
    }

    override fun show() {
        visibility = View.VISIBLE
    }
}
