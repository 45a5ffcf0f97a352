/*
 * Pull-to-refresh header for SmartRefreshLayout that shows a spinning indicator while a refresh
 * runs. The layout calls onReleased and onStartAnimator, which restart the rotation and make the
 * header visible. It then calls onFinish, which stops the rotation and hides the header. The other
 * callbacks do nothing. The rotation is built once, lazily, and attached to the inflated view in
 * init.
 */
package com.u17173.ark_client_android.compoent.header

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import com.syvonia.scaffold.utils.ScreenUtil
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.u17173.ark_client_android.R

/**
 * 聊天区刷新组件
 *
 */
class ChatHeader(context: Context) : FrameLayout(context), RefreshHeader {

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        showIndicator()
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate makes the header move with the content as it is pulled rather than staying in
        // place.
        return SpinnerStyle.Translate
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        showIndicator()
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        hideIndicator()
        // Tells the layout to wait 500 ms before finishing, after the indicator has already been
        // hidden.
        return 500
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun getView(): View {
        return this
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    val rotateAnimLazy = lazy {
        // One full turn around the view's centre (pivot at 0.5 of its own width and height) every
        // 1000 ms, repeating forever at constant speed.
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            fillAfter = true
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
            duration = 1000
        }
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.base_chat_header, this, false)
        // The indicator is a 24dp by 24dp square centred in the header. The header starts
        // invisible, and showIndicator and hideIndicator show and hide it as a whole.
        addView(view, LayoutParams(ScreenUtil.dp2px(24f), ScreenUtil.dp2px(24f), Gravity.CENTER))
        visibility = View.INVISIBLE
        view.animation = getRotateAnim()
    }

    fun hideIndicator() {
        getRotateAnim().cancel()
        // getView returns the header itself, so this sets the whole header to GONE, not INVISIBLE
        // as in init.
        getView().visibility = View.GONE
    }

    fun showIndicator() {
        // reset comes before start so that each refresh restarts the rotation from 0 degrees.
        getRotateAnim().reset()
        getRotateAnim().start()
        getView().visibility = View.VISIBLE
    }

    private fun getRotateAnim(): RotateAnimation = rotateAnimLazy.value
}
