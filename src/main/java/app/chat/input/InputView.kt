package app.chat.input

import android.view.View

/**
 * 可输入的视图，如输入框
 *
 */
interface InputView {
    /**
     * 视图
     */
    fun getView(): View

    /**
     * 高度
     */
    fun getViewHeight(): Int

    /**
     * 隐藏
     */
    fun hide()

    /**
     * 显示
     */
    fun show()
}
