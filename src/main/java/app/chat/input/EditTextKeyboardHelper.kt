/*
 * Adapts an EditText to the InputView interface, keeping a height that stays 0 until setViewHeight
 * is called, and passing hide and show requests with the input view to f_2.
 */
package app.chat.input

import android.widget.EditText
import app.util.DebugLog
import f.u.a.l.f_2

/**
 * 关联沉浸式输入框及其页面的键盘显示隐藏变化工具
 *
 */
class EditTextKeyboardHelper constructor(
    private val inputView: EditText
) : InputView {
    private var viewHeight = 0

    override fun getView() = inputView

    /**
     * Every read writes the input view and the stored height to the debug log before returning the
     * height.
     */
    override fun getViewHeight(): Int {
        DebugLog.log("KulaKeyboardHelper", inputView.toString() + "---" + viewHeight)
        return viewHeight
    }

    fun setViewHeight(height: Int) {
        viewHeight = height
    }

    override fun hide() {
        f_2.a(inputView)
    }

    override fun show() {
        f_2.d(inputView, false)
    }
}
