/*
 * Binds one chat message row in a RecyclerView from a MessageVm: setData fills in the time, quote,
 * highlight, user header, send state, reactions and selection checkbox. The message body stub is
 * inflated once in init, and its inflated id anchors the reactions row and the state icon. The
 * quote stub is inflated lazily in bindQuote, and the reactions row moves below the quote when one
 * is shown. Clicks and long clicks store the adapter position on the data and then forward to the
 * listener from showRule. In select mode a click flips the checkbox, whose change listener keeps
 * the shared selectedMessages map in step.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder

import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.channel.chat.user.viewholder.NicknameTimeViewHolder
import app.channel.chat.user.viewholder.NicknameViewHolder
import app.channel.chat.user.viewholder.ReactionViewHolder
import app.channel.chat.user.viewholder.SearchResultViewHolder
import app.channel.chat.user.viewholder.UserMessageViewHolder
import app.chat.events.MessageIdHolder
import app.chat.events.MessageRefEvent
import app.message.click.MessageClickListener
import app.message.rule.MessageViewHolderShowRule
import app.util.DebugLog
import app.util.TimeUtils
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.enumtype.MessageState
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.ReactionVm
import com.u17173.ark_data.vm.TextVm

/**
 * Also acts as the MessageClickListener handed to the child binders, so their clicks reach
 * showRule's listener too.
 */
open class BaseMessageViewHolder<T: MessageVm>(private val rootView: View, private val showRule: MessageViewHolderShowRule): BaseViewHolder<T>(rootView), MessageClickListener {
    /**
     * Captured once at construction, so later changes to showRule.messageViewClickListener do not
     * affect this holder.
     */
    private val clickListener: MessageClickListener = showRule.messageViewClickListener
    /**
     * Both ids hold the stub's inflatedId once it is inflated and stay 0 before that; they serve
     * as constraint anchors for the quote and reactions layouts.
     */
    private var quoteStubId = 0
    private var messageStubId = 0
    private var quoteView: QMUIAlphaTextView? = null
    var selectMode = false
    /**
     * Set from outside and keyed by the numeric message id; while it is null, checkbox changes
     * record nothing.
     */
    var selectedMessages: SparseArray<MessageVm>? = null
    /**
     * Built on first access, which happens in bindReactions only when reactions are non-null.
     */
    val reactionAdapter: ReactionViewHolder by lazy { ReactionViewHolder(rootView, this) }
    private var subscribeChannel: Boolean = false
    /**
     * Matched by exact class, so any other type, including subclasses of the two listed ones,
     * falls back to NicknameViewHolder.
     */
    private val childBinder: UserMessageViewHolder = when (showRule.userViewHolderType) {
        SearchResultViewHolder::class.java -> SearchResultViewHolder(rootView, this)
        NicknameTimeViewHolder::class.java -> NicknameTimeViewHolder(rootView, this)
        else -> NicknameViewHolder(rootView, this)
    }

    /**
     * Null when the message stub was already inflated at construction time.
     */
    var inflatedMessageView: View? = null
        private set

    init {
        val vsMessage = rootView.findViewById<ViewStub>(R.id.vsMessage)
        // the message stub is only inflated once; afterwards it has no parent
        if (vsMessage.parent != null) {
            messageStubId = rootView.findViewById<ViewStub>(R.id.vsMessage).inflatedId
            inflatedMessageView = rootView.findViewById<ViewStub>(R.id.vsMessage).inflate()
            setupReactionsLayout(messageStubId)
            setupStateViewLayout(messageStubId)
        }
        // The position is stored on the data before forwarding so the listener can read which row
        // was pressed.
        rootView.setOnLongClickListener { v ->
            val messageData = this.getData()
            if (messageData != null) {
                messageData.pos = adapterPosition
            }
            onMessageLongClick(v, this.getData())
        }
        rootView.setOnClickListener {
            val messageData = this.getData()

            if (messageData != null) {
                messageData.pos = adapterPosition
            }

            // Flipping the checkbox fires its change listener, which adds or removes this message
            // in selectedMessages.
            if (selectMode) {
                val cbMessageSelect = rootView.findViewById<CheckBox>(R.id.cbMessageSelect)
                cbMessageSelect.isChecked = !cbMessageSelect.isChecked
            }

            onMessageClick(rootView, this.getData())
        }
        rootView.findViewById<ImageView>(R.id.messageStateView).setOnClickListener { resendFailedMessage() }
        // Ids that are not numeric are ignored. The indexOfKey checks mean a message is put only
        // when absent and removed only when present, so repeated events do not duplicate entries.
        rootView.findViewById<CheckBox>(R.id.cbMessageSelect)
            .setOnCheckedChangeListener { _, isChecked ->
                this.getData()?.id?.toIntOrNull()?.let { messageId ->
                    val messages = selectedMessages ?: return@setOnCheckedChangeListener
                    when {
                        isChecked && messages.indexOfKey(messageId) < 0 -> {
                            selectedMessages?.put(messageId, this.getData())
                        }
                        !isChecked && messages.indexOfKey(messageId) >= 0 -> {
                            selectedMessages?.remove(messageId)
                        }
                    }
                }
            }
    }

    fun setupQuoteView() {
        quoteView?.setChangeAlphaWhenPress(true)
        quoteView?.setOnClickListener {
            this.getData()?.quoteMessage?.let {
                f.m.a.a.b(MessageRefEvent::class.java).post(MessageRefEvent(it))
            }
        }
    }

    /**
     * Only state 2 posts the message id; messages in any other state do nothing on a tap.
     */
    open fun resendFailedMessage() {
        this.getData()?.let {
            // 2: sending failed
            if (it.state == 2) {
                f.m.a.a.b(MessageIdHolder::class.java).post(MessageIdHolder(it.id))
            }
        }
    }

    /**
     * The highlight is one-shot: clearing the flag on the data stops a later rebind of the same
     * item from flashing again, and the view hides itself after 1000 ms.
     */
    open fun showHighlight(highlight: Boolean) {
        if (highlight) {
            rootView.findViewById<View>(R.id.highlightView).postDelayed({
                rootView.findViewById<View>(R.id.highlightView).visibility = View.GONE
            }, 1000)
            this.getData()?.highlight = false
            rootView.findViewById<View>(R.id.highlightView).visibility = View.VISIBLE
        } else {
            rootView.findViewById<View>(R.id.highlightView).visibility = View.GONE
        }
    }

    /**
     * With null reactions the adapter is left untouched, so it is not created at all.
     */
    open fun bindReactions(reactions: List<ReactionVm>?, messageId: String) {
        reactions?.let {
            reactionAdapter.bindReactions(it, adapterPosition, messageId)
        }
    }


    /**
     * Only states 1 and 2 change the icon; any other value leaves the previous visibility from a
     * recycled row in place.
     */
    open fun updateMessageState(@MessageState messageState: Int) {
        when (messageState) {
            1 -> rootView.findViewById<ImageView>(R.id.messageStateView).visibility = View.GONE
            2 -> {
                rootView.findViewById<ImageView>(R.id.messageStateView).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.messageStateView).setBackgroundResource(R.drawable.message_send_failed)
            }
        }
    }

    override fun setData(itemData: T) {
        super.setData(itemData)
        DebugLog.log("BaseMessageViewHolder", itemData.toString())
        // Stored before bindQuote because bindQuote reads it to decide whether to prefix the quote
        // with the author alias.
        subscribeChannel = itemData.subscribeChannel
        bindQuote(itemData.quoteMessage)
        showHighlight(itemData.highlight)
        rootView.findViewById<TextView>(R.id.tvTime).text = itemData.time?.createTime?.let {
            TimeUtils.format(
                it
            )
        }
        itemData.user?.let {
            childBinder.setChildData(it)
        }
        updateMessageState(itemData.state)
        bindReactions(itemData.reactions, itemData.id)

        rootView.findViewById<CheckBox>(R.id.cbMessageSelect).visibility =
            if (selectMode) View.VISIBLE else View.GONE
        // Shifts the content 24 dp left while selecting so the checkbox has room.
        rootView.findViewById<ConstraintLayout>(R.id.messageContent).translationX =
            if (selectMode) -ScreenUtil.dp2px(24f).toFloat() else 0f
        // A recycled holder would keep the old checked state, so it is restored from
        // selectedMessages. Setting it fires the change listener, but the indexOfKey guards keep
        // that from altering the map.
        itemData.id.toIntOrNull()?.let { messageId ->
            rootView.findViewById<CheckBox>(R.id.cbMessageSelect).isChecked =
                selectedMessages?.indexOfKey(messageId) ?: -1 >= 0
        } ?: run {
            rootView.findViewById<CheckBox>(R.id.cbMessageSelect).isChecked = false
        }
    }

    /**
     * Applied only when the current params are ConstraintLayout params; otherwise null is assigned
     * back. The same anchor id is used for top, left-to-right and bottom.
     */
    fun setupStateViewLayout(topToTop: Int) {
        val constraintLayout = rootView.findViewById<ImageView>(R.id.messageStateView)?.layoutParams
        var layoutParams: ConstraintLayout.LayoutParams? = null
        if (constraintLayout is ConstraintLayout.LayoutParams) {
            layoutParams = constraintLayout
        }

        layoutParams?.topToTop = topToTop
        layoutParams?.leftToRight = topToTop
        layoutParams?.bottomToBottom = topToTop
        layoutParams?.setMargins(ScreenUtil.dp2px(8f), 0, 0, 0)
        rootView.findViewById<ImageView>(R.id.messageStateView).layoutParams = layoutParams
    }

    fun bindQuote(quoteMessage: MessageVm?) {
        // Hidden first so a recycled row whose new message has no quote shows none.
        quoteView?.visibility = View.GONE
        // A quote with empty content counts as no quote.
        if (quoteMessage != null && !TextUtils.isEmpty(quoteMessage.content)) {
            // inflate the quote stub on first use, otherwise reuse the inflated view
            if (rootView.findViewById<ViewStub>(R.id.vsQuote)?.parent != null) {
                quoteStubId = rootView.findViewById<ViewStub>(R.id.vsQuote).inflatedId
                quoteView = rootView.findViewById<ViewStub>(R.id.vsQuote).inflate() as? QMUIAlphaTextView
                setupQuoteView()
            } else {
                quoteView?.visibility = View.VISIBLE
            }
            // TextVm quotes use rendered content; others use raw content. In a subscribed channel
            // only the content is shown. Otherwise an alias A and content hi give "A: hi", and a
            // missing alias gives ": hi".
            quoteView?.text = if (quoteMessage is TextVm) {
                if (subscribeChannel) {
                    quoteMessage.getRenderContent()
                } else {
                    "${quoteMessage.user?.avatarVm?.alias ?: ""}: ${quoteMessage.getRenderContent()}"
                }
            } else {
                if (subscribeChannel) {
                    quoteMessage.content
                } else {
                    "${quoteMessage.user?.avatarVm?.alias ?: ""}: ${quoteMessage.content}"
                }
            }
            // The quote sits below the message body, and the reactions row then sits below the
            // quote.
            setupQuoteLayout(messageStubId)
            setupReactionsLayout(quoteStubId)
        } else {
            // Without a quote the reactions go back under the message body, undoing a quote anchor
            // left from an earlier bind.
            setupReactionsLayout(messageStubId)
        }
    }

    /**
     * Fresh wrap-content params each call, 56 dp from the parent's left edge and 4 dp below the
     * anchor.
     */
    fun setupQuoteLayout(topToBottom: Int) {
        var layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topToBottom = topToBottom
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.setMargins(ScreenUtil.dp2px(56f), ScreenUtil.dp2px(4f), 0, 0)
        quoteView?.layoutParams = layoutParams
    }

    /**
     * Full-width params each call, with 56 dp left, 8 dp top and 16 dp right margins below the
     * given anchor.
     */
    fun setupReactionsLayout(topToBottom: Int) {
        var layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topToBottom = topToBottom
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.setMargins(ScreenUtil.dp2px(56f), ScreenUtil.dp2px(8f), ScreenUtil.dp2px(16f), 0)
        rootView.findViewById<RecyclerView>(R.id.rvReactions).layoutParams = layoutParams
    }

    /**
     * Both overrides only delegate, so subclasses and child binders share the single listener from
     * showRule.
     */
    override fun onMessageClick(view: View, messageVm: MessageVm?) {
        clickListener.onMessageClick(view, messageVm)
    }

    override fun onMessageLongClick(view: View, messageVm: MessageVm?): Boolean {
        return clickListener.onMessageLongClick(view, messageVm)
    }

    class ReservedPlaceholder
    class ReservedPlaceholderAlt
}
