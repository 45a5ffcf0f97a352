/*
 * Shows a quoted message's styled text in a full-screen dialog with a transparent background, and
 * tapping the text closes it. onCreate sets the content view before calling setupQuoteView,
 * because the text view lookups in setupQuoteView need the inflated layout.
 */
package app.chat.quote

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.WindowManager
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.u17173.ark_client_android.R

/**
 * Quote message dialog
 */
class QuoteDialog(context: Context, val quoteMessageText: SpannableStringBuilder) :
    Dialog(context, R.style.FullScreenDialog) {


    /**
     * The window is stretched to fill the screen in both directions. The attributes are assigned
     * back so the window applies the new size.
     */
    fun setupQuoteView() {
        window?.apply {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = params
            setBackgroundDrawableResource(R.color.picture_color_transparent)
        }

        findViewById<QMUISpanTouchFixTextView>(R.id.tvQuoteContent).setOnClickListener {
            dismiss()
        }
        findViewById<QMUISpanTouchFixTextView>(R.id.tvQuoteContent).text = quoteMessageText
        findViewById<QMUISpanTouchFixTextView>(R.id.tvQuoteContent).setMovementMethodDefault()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.channel_chat_dialog_quote_message)
        setupQuoteView()
    }
}
