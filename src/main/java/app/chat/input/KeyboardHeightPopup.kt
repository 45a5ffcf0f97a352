/*
 * Detects the soft keyboard opening and closing by showing a zero-width, full-height transparent
 * popup whose window resizes with the input method. On each global layout it compares the window's
 * visible bottom edge with the largest bottom seen so far. The difference is treated as the
 * keyboard height, and only transitions between shown and hidden are reported to the optional
 * KeyboardListener. The popup is shown after the anchor's next post, and removeLayoutListener
 * detaches only the layout observer, not the popup.
 */
package app.chat.input

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.syvonia.scaffold.utils.ScreenUtil
import f.u.a.l.d_2

/**
 * 键盘高度监听
 * 监听键盘的收起、弹起、弹起高度
 *
 */
class KeyboardHeightPopup constructor(
    private val context: Context, anchorView: View
) : PopupWindow(), ViewTreeObserver.OnGlobalLayoutListener {
    // 键盘显示监听器
    private var keyboardListener: KeyboardListener? = null

    // 窗口可见区域
    private val visibleFrame = Rect()

    // 可见区域底部出现过的最大值
    private var keyboardHeight: Int = 0

    // 键盘是否弹起
    private var keyboardShown = false

    init {
        // 弹出弹窗, 用于监听
        val textView = TextView(context)
        contentView = textView
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Needing input and resizing with it makes this popup's visible frame shrink when the
        // keyboard opens, which is what onGlobalLayout measures.
        inputMethodMode = INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // 弹窗背景透明
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        textView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Showing is posted so the anchor has been attached and laid out before the popup is
        // placed at its window's top-left.
        anchorView.post {
            this.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun removeLayoutListener() {
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    fun setKeyboardListener(keyboardListener: KeyboardListener?) {
        this.keyboardListener = keyboardListener
    }

    /**
     * The stored maximum bottom acts as the keyboard-closed baseline. For example, a first layout
     * with bottom 2000 sets the baseline to 2000 with height 0, so nothing is reported. When the
     * keyboard opens and bottom drops to 1200, the height is 800, above dp2px(100), so show(800)
     * fires once. When bottom returns to 2000, the height is 0 and hide fires once.
     */
    override fun onGlobalLayout() {
        visibleFrame.setEmpty()
        contentView.getWindowVisibleDisplayFrame(visibleFrame)
        if (visibleFrame.bottom > keyboardHeight) {
            keyboardHeight = visibleFrame.bottom
        }
        val realKeyboardHeight = keyboardHeight - visibleFrame.bottom
        val isVisible = realKeyboardHeight > ScreenUtil.dp2px(100f)
        Log.d("KeyboardState", "height:" + keyboardHeight + " -- " + visibleFrame.bottom)
        // Heights above two thirds of d_2.g(context) return early without changing keyboardShown,
        // so such layouts produce no event.
        if (realKeyboardHeight > d_2.g(context) * (2 / 3.0)) {
            return
        }
        if (!keyboardShown && isVisible) {
            keyboardShown = true
            keyboardListener?.onKeyboardShow(realKeyboardHeight)
        } else if (keyboardShown && !isVisible) {
            keyboardShown = false
            keyboardListener?.onKeyboardHide()
        }
    }
}
