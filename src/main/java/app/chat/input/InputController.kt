/*
 * Wraps an InputViewGroup, its MentionEditText and a PanelManager so chat screens can drive the
 * bottom input area from one object. Child views are resolved lazily from the group, while panel,
 * keyboard and keyboard-listener calls are forwarded to PanelManager, which also owns the
 * EditTextKeyboardHelper. The emoji and fast-phrase click handlers use their check boxes as open
 * flags and keep them mutually exclusive. A click either reopens the keyboard or asks the manager
 * for panel 0 or 2. Visibility and quote setters forward their arguments to InputViewGroup
 * methods.
 */
package app.chat.input

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.net.Analytics
import com.u17173.ark_client_android.compoent.edittext.MentionEditText
import com.u17173.ark_client_android.page.channel.chat.panel.InputViewGroup
import com.u17173.ark_client_android.page.channel.chat.panel.PanelType
import com.u17173.ark_data.vm.MessageVm

/**
 * 输入控制器面板，封装底部各功能面板的显示隐藏、切换管理
 *
 */
class InputController constructor(
    private val inputViewGroup: InputViewGroup,
    private val mentionEditText: MentionEditText,
    private val panelManager: PanelManager
) {
    /**
     * Each view is looked up on inputViewGroup the first time it is read and then cached, so the
     * group's views must exist before first access.
     */
    private val operationView: View? by lazy { inputViewGroup.operationView }
    private val tvEditing: TextView by lazy { inputViewGroup.tvEditing }
    private val quoteBg: View by lazy { inputViewGroup.quoteBg }
    private val tvQuote: TextView by lazy { inputViewGroup.tvQuote }
    private val cancelQuoteView: View by lazy { inputViewGroup.cancelQuoteView }
    private val editTextExpand: View by lazy { inputViewGroup.editTextExpand }
    private val flEmojiSend: FrameLayout by lazy { inputViewGroup.flEmojiSend }
    private val cbEmotion: CheckBox by lazy { inputViewGroup.cbEmotion }
    private val ivImageSend: ImageView by lazy { inputViewGroup.ivImageSend }
    private val ivFileSend: ImageView by lazy { inputViewGroup.ivFileSend }
    private val ivMentionUser: ImageView by lazy { inputViewGroup.ivMentionUser }
    private val ivMentionChannel: ImageView by lazy { inputViewGroup.ivMentionChannel }
    private val flFastPhrase: FrameLayout by lazy { inputViewGroup.flFastPhrase }
    private val cbFastPhrase: CheckBox by lazy { inputViewGroup.cbFastPhrase }
    private val btTextSend: Button by lazy { inputViewGroup.btTextSend }
    private val btSendDisable: ImageView by lazy { inputViewGroup.btSendDisable }


    fun getEditText() = mentionEditText

    /**
     * Same result as getEditTextKeyboardHelper; the helper instance comes from panelManager rather
     * than being created here.
     */
    fun getKeyboardHelper(): EditTextKeyboardHelper = getEditTextKeyboardHelper()

    fun getEditTextKeyboardHelper(): EditTextKeyboardHelper = panelManager.getEditTextKeyboardHelper()

    fun getEmotionCheckBox() = cbEmotion

    fun getFastPhraseCheckBox() = cbFastPhrase

    fun getEditingTextView() = tvEditing

    fun getQuoteTextView() = tvQuote

    /**
     * The type is passed through unchanged; the click handlers below request 0 for the emoji panel
     * and 2 for the fast-phrase panel.
     */
    fun showPanel(@PanelType panelType: Int) {
        panelManager.showPanel(panelType)
    }

    fun resetPanel() {
        panelManager.resetPanel()
    }

    fun showSoftKeyboard() {
        panelManager.showSoftKeyboard()
    }

    fun hidePanel() {
        panelManager.hidePanel()
    }

    fun setOnCancelQuoteClick(onClick: () -> Unit) {
        inputViewGroup.cancelQuoteView.setOnClickListener { onClick.invoke() }
    }

    /**
     * A checked box means the emoji panel is open, so a click closes it by unchecking and showing
     * the keyboard through the helper. Otherwise it logs an analytics event, checks emoji,
     * unchecks fast phrase so only one panel is marked, opens panel 0 and then runs onClick. For
     * example, with fast phrase open, one click here leaves emoji checked and fast phrase
     * unchecked.
     */
    fun setOnEmojiClick(onClick: () -> Unit) {
        inputViewGroup.flEmojiSend.setOnClickListener {
            if (getEmotionCheckBox().isChecked) {
                getEmotionCheckBox().isChecked = false
                getKeyboardHelper().show()
            } else {
                Analytics.trackEvent("input_open_emoji_panel")
                getEmotionCheckBox().isChecked = true
                getFastPhraseCheckBox().isChecked = false
                showPanel(0)
                onClick.invoke()
            }
        }
    }

    /**
     * Mirrors the emoji toggle for panel 2, unchecking the emoji box when opening. No analytics
     * event is sent.
     */
    fun setOnFastPhraseClick(onClick: () -> Unit) {
        inputViewGroup.flFastPhrase.setOnClickListener {
            if (getFastPhraseCheckBox().isChecked) {
                getFastPhraseCheckBox().isChecked = false
                getKeyboardHelper().show()
            } else {
                getFastPhraseCheckBox().isChecked = true
                getEmotionCheckBox().isChecked = false
                showPanel(2)
                onClick.invoke()
            }
        }
    }

    fun setOnFileSendClick(onClick: () -> Unit) {
        inputViewGroup.ivFileSend.setOnClickListener { onClick.invoke() }
    }

    fun setOnImageSendClick(onClick: () -> Unit) {
        inputViewGroup.ivImageSend.setOnClickListener { onClick.invoke() }
    }

    /**
     * Only the show event reaches the caller; the reported keyboard height is dropped and hide
     * events are ignored.
     */
    fun setKeyboardListener(onShow: () -> Unit) {
        panelManager.setKeyboardListener(object : KeyboardListener {
            override fun onKeyboardShow(keyboardHeight: Int) {
                onShow.invoke()
            }

            override fun onKeyboardHide() {}

        })
    }

    fun setOnTextSendClick(onClick: () -> Unit) {
        inputViewGroup.btTextSend.setOnClickListener { onClick.invoke() }
    }

    /**
     * The flag is passed unchanged to InputViewGroup.setEditingVisible.
     */
    fun setSendVisible(isVisible: Boolean) {
        inputViewGroup.setEditingVisible(isVisible)
    }

    fun setMentionVisible(isVisible: Boolean) {
        inputViewGroup.setQuoteVisible(isVisible)
    }

    fun setMentionChannelVisible(isVisible: Boolean) {
        inputViewGroup.animateSendButton(isVisible)
    }

    /**
     * A null message is passed on as is, and the group decides how to display it.
     */
    fun setQuote(data: MessageVm?) {
        inputViewGroup.showQuote(data)
    }
}
