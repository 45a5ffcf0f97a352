/*
 * Gives typed, lazily looked-up access to the chat input bar's child views and switches between
 * its edit banner and quote bar. Both modes share operationView, so showing either makes it
 * visible and hiding either makes it gone. showQuote hides the edit banner first, so the quote
 * shows alone. The send button slides in or out by changing its translationX.
 */
package com.u17173.ark_client_android.page.channel.chat.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.TextVm

/**
 * 文本输入容器.
 */
class InputViewGroup(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Each lookup runs on first access, after inflation. Only operationView is nullable, so when
     * the layout lacks it the visibility calls below skip it.
     */
    val operationView: View? by lazy { findViewById<View>(R.id.operationView) }
    val tvEditing: TextView by lazy { findViewById<TextView>(R.id.tvEditing) }
    val quoteBg: View by lazy { findViewById<View>(R.id.quoteBg) }
    //  引用消息的TextView
    val tvQuote: TextView by lazy { findViewById<TextView>(R.id.tvQuote) }
    val cancelQuoteView: View by lazy { findViewById<View>(R.id.cancelQuoteView) }

    // 扩展大小
    val editTextExpand: View by lazy { findViewById<View>(R.id.editTextExpand) }

    // 斗图
    val flEmojiSend: FrameLayout by lazy { findViewById<FrameLayout>(R.id.flEmojiSend) }
    val cbEmotion: CheckBox by lazy { findViewById<CheckBox>(R.id.cbEmotion) }

    // 图片发送
    val ivImageSend: ImageView by lazy { findViewById<ImageView>(R.id.ivImageSend) }

    // 文件发送
    val ivFileSend: ImageView by lazy { findViewById<ImageView>(R.id.ivFileSend) }

    // 提及人
    val ivMentionUser: ImageView by lazy { findViewById<ImageView>(R.id.ivMentionUser) }

    // 提及频道
    val ivMentionChannel: ImageView by lazy { findViewById<ImageView>(R.id.ivMentionChannel) }

    // 快捷输入
    val flFastPhrase: FrameLayout by lazy { findViewById<FrameLayout>(R.id.flFastPhrase) }
    val cbFastPhrase: CheckBox by lazy { findViewById<CheckBox>(R.id.cbFastPhrase) }


    val btTextSend: Button by lazy { findViewById<Button>(R.id.btTextSend) }
    val btSendDisable: ImageView by lazy { findViewById<ImageView>(R.id.btSendDisable) }


    fun setEditingVisible(show: Boolean) {
        if (show) {
            tvEditing.visibility = View.VISIBLE
            operationView?.visibility = View.VISIBLE
        } else {
            tvEditing.visibility = View.GONE
            operationView?.visibility = View.GONE
        }
    }

    fun setQuoteVisible(show: Boolean) {
        if (show) {
            operationView?.visibility = View.VISIBLE
            cancelQuoteView.visibility = View.VISIBLE
            tvQuote.visibility = View.VISIBLE
            quoteBg.visibility = View.VISIBLE
        } else {
            operationView?.visibility = View.GONE
            cancelQuoteView.visibility = View.GONE
            tvQuote.visibility = View.GONE
            quoteBg.visibility = View.GONE
        }
    }

    /**
     * translationX serves as the state: 0 means shown, so a repeat call in the same direction
     * returns early. Hiding fades out and slides right by the measured width over 300 ms; showing
     * reverses both.
     */
    fun animateSendButton(visible: Boolean) {
        if (visible && btTextSend.translationX == 0f) {
            return
        }

        if (!visible && btTextSend.translationX != 0f) {
            return
        }

        val width = btTextSend.measuredWidth.toFloat()

        if (visible) {
            btTextSend.animate().alpha(1f).translationX(0f).apply { duration = 300 }.start()
        } else {
            btTextSend.animate().alpha(0f).translationX(width).apply { duration = 300 }.start()
        }

    }

    /**
     * Builds "username : content", using the rendered text for a TextVm and the raw content
     * otherwise; a null username appends the text null. A null message only hides the quote bar
     * and leaves the edit banner as it is.
     */
    fun showQuote(message: MessageVm?) {
        if (message != null) {
            setEditingVisible(false)
            setQuoteVisible(true)
            val sb = StringBuilder()
            sb.append(message.user?.username).append(" : ")
            when (message) {
                 is TextVm -> sb.append(message.renderContent)
                else -> sb.append(message.content)
            }
            tvQuote.text = sb.toString()
        } else {
            setQuoteVisible(false)
        }
    }


}
