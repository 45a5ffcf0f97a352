package app.chat.input

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.edittext.MentionEditText
import com.u17173.ark_client_android.page.channel.chat.panel.PanelType

/**
 * 输入面板管理：聊天页底部的软键盘、表情面板(STICKER)与快捷短语面板(MORE)，同一时间最多显示一个，
 * 以及输入框的展开与收起。
 *
 * @param activityRoot 页面根视图，键盘高度监听挂在它上面
 * @param recyclerView 消息列表
 * @param inputGroup 输入框所在的视图组(etSmallChat、展开与发送按钮)
 * @param bottomOperation 输入框下的操作栏
 * @param morePanel 快捷短语面板
 * @param emotionPanel 表情面板
 */
class PanelManager(
    private val context: Context,
    activityRoot: View,
    private val recyclerView: RecyclerView,
    private val inputGroup: View,
    private val bottomOperation: View,
    private val morePanel: InputView,
    private val emotionPanel: InputView
) {

    private val editText: MentionEditText = inputGroup.findViewById(R.id.etSmallChat)

    private val keyboardHelper = EditTextKeyboardHelper(editText)

    private val keyboardPopup = KeyboardHeightPopup(context, activityRoot)

    private var keyboardListener: KeyboardListener? = null

    @PanelType
    private var currentPanel = PanelType.NONE

    // 输入框展开为大输入框
    private var expanded = false

    init {
        keyboardPopup.setKeyboardListener(object : KeyboardListener {
            override fun onKeyboardShow(keyboardHeight: Int) {
                // The keyboard takes the place of an open panel.
                keyboardHelper.setViewHeight(keyboardHeight)
                hidePanels()
                currentPanel = PanelType.KEYBOARD
                keyboardListener?.onKeyboardShow(keyboardHeight)
            }

            override fun onKeyboardHide() {
                if (currentPanel == PanelType.KEYBOARD) {
                    currentPanel = PanelType.NONE
                }
                keyboardListener?.onKeyboardHide()
            }
        })
    }

    fun getEditText(): MentionEditText = editText

    fun getEditTextKeyboardHelper(): EditTextKeyboardHelper = keyboardHelper

    fun setKeyboardListener(listener: KeyboardListener) {
        keyboardListener = listener
    }

    /**
     * STICKER and MORE hide the keyboard and the other panel; KEYBOARD shows the keyboard; NONE hides everything.
     */
    fun showPanel(@PanelType panelType: Int) {
        when (panelType) {
            PanelType.STICKER -> {
                keyboardHelper.hide()
                morePanel.hide()
                emotionPanel.show()
            }
            PanelType.MORE -> {
                keyboardHelper.hide()
                emotionPanel.hide()
                morePanel.show()
            }
            PanelType.KEYBOARD -> {
                showSoftKeyboard()
                return
            }
            else -> {
                hidePanel()
                return
            }
        }
        currentPanel = panelType
    }

    fun showSoftKeyboard() {
        hidePanels()
        editText.requestFocus()
        keyboardHelper.show()
        currentPanel = PanelType.KEYBOARD
    }

    /**
     * Hides the panels and the keyboard.
     */
    fun hidePanel() {
        hidePanels()
        keyboardHelper.hide()
        currentPanel = PanelType.NONE
    }

    /**
     * Hides the two panels and leaves the keyboard as it is.
     */
    fun hidePanels() {
        emotionPanel.hide()
        morePanel.hide()
        if (currentPanel != PanelType.KEYBOARD) {
            currentPanel = PanelType.NONE
        }
    }

    fun resetPanel() {
        hidePanels()
        currentPanel = PanelType.NONE
    }

    /**
     * A panel or the keyboard is open under the input.
     */
    fun isShowing(): Boolean = currentPanel != PanelType.NONE

    /**
     * While the keyboard or a panel covers the list's end, new messages are scrolled into view.
     */
    fun onMessagesInserted() {
        val count = recyclerView.adapter?.itemCount ?: 0
        if (isShowing() && count > 0) {
            recyclerView.scrollToPosition(count - 1)
        }
    }

    fun isCollapsed(): Boolean = !expanded

    /**
     * Grows the input to the list's height, or back to its first height, animating MentionEditText.viewHeight.
     */
    fun toggleExpand(listener: AnimatorListenerAdapter) {
        if (editText.initializationHeight == 0) {
            editText.initializationHeight = editText.height
        }
        val from = editText.height
        val to = if (expanded) editText.initializationHeight else recyclerView.height + editText.height
        expanded = !expanded
        bottomOperation.visibility = if (expanded) View.GONE else View.VISIBLE
        ObjectAnimator.ofInt(editText, "viewHeight", from, to).apply {
            duration = 300
            addListener(listener)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    if (!expanded) {
                        editText.layoutParams = editText.layoutParams.apply {
                            height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                }
            })
            start()
        }
    }

    /**
     * The send button takes taps only while there is something to send.
     */
    fun setSendEnabled(enabled: Boolean) {
        inputGroup.findViewById<View>(R.id.btTextSend)?.isEnabled = enabled
        inputGroup.findViewById<View>(R.id.btSendDisable)?.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    /**
     * Leaving the page hides the keyboard.
     */
    fun onPause() {
        keyboardHelper.hide()
    }

    /**
     * Coming back shows the page as it was left: panels closed.
     */
    fun onResume() {
        hidePanels()
    }

    /**
     * Stops listening to the keyboard and closes its listening window.
     */
    fun release() {
        keyboardPopup.removeLayoutListener()
        keyboardPopup.dismiss()
        keyboardListener = null
    }
}
