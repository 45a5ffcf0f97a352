/*
 * Extends the nickname-and-time header for search results with a small channel title label in the
 * message's content layout. The label is built in code and attached once in init. It is pinned to
 * the parent's top and end, to the bottom of the reaction text, and to the right of the claim
 * button. Each bind reads the parent holder's data as a MessageVm and writes its channel title.
 */
package app.channel.chat.user.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.util.DebugLog
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.UserVm

class SearchResultViewHolder(private val view: View, private val parentBaseMessageViewHolder: BaseMessageViewHolder<*>) :
    NicknameTimeViewHolder(view, parentBaseMessageViewHolder) {

    private val channelTitleView = TextView(view.context).apply {
        textSize = 10f
        setTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
        bringToFront()
    }

    init {
        var layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomToBottom = R.id.postReactionTextView
        layoutParams.topToTop = ConstraintSet.PARENT_ID
        layoutParams.endToEnd = ConstraintSet.PARENT_ID
        layoutParams.startToEnd = R.id.recommendClaimButton
        // Bias 1 pushes the label to the end of the space between the claim button and the
        // parent's end.
        layoutParams.horizontalBias = 1f
        layoutParams.setMarginEnd(ScreenUtil.dp2px(15f))
        view.findViewById<ConstraintLayout>(R.id.messageContent).addView(channelTitleView, layoutParams)
    }

    override fun setChildData(childItemData: UserVm) {
        super.setChildData(childItemData)

        // Non-null data that is not a MessageVm throws ClassCastException here; null data just
        // gives a null messageVm.
        val messageVm: MessageVm? = parentBaseMessageViewHolder.data as MessageVm?
        DebugLog.log("MessageSearchViewHolder", messageVm?.toString() ?: "MessageSearchViewHolder空")

        // A missing message or title clears the label, so a recycled row never shows the previous
        // result's channel.
        val channelTitle = messageVm?.channelTitle ?: ""
        channelTitleView.text = channelTitle

    }
}
