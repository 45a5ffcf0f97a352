/*
 * Shows a full-screen dialog with every reaction emoji in a seven-column grid. Tapping one posts a
 * MessageEmojiEvent for the stored message id and closes the dialog. Callers create it through
 * newInstance, which packs the id and the list into arguments; the lazy properties read them back
 * and default to an empty list and an empty id when they are missing. initView sets up the grid
 * and the tap handler, and registerEvent lets the back icon close the dialog.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.more

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.message.ChannelMessageViewModel
import com.u17173.ark_client_android.page.channel.chat.reaction.more.viewbinder.ReactionEmojiViewBinder
import com.u17173.ark_data.model.Emoji

import app.chat.events.MessageEmojiEvent

import app.bus.EventBus

import kotlinx.android.synthetic.main.chat_dialog_reaction_emoji.*

class MoreReactionEmojiDialogFragment : BaseDialogFragment<BaseViewModel>() {
    private val emojiList by lazy { arguments?.getParcelableArrayList<Emoji>("all_reaction_emoji") ?: arrayListOf() }
    private val messageId by lazy { arguments?.getString("message_id_params") ?: "" }
    // The adapter is built on the same list read from the arguments, so the grid shows exactly
    // what newInstance stored.
    private val adapter by lazy { MultiTypeAdapter(emojiList) }

    companion object {
        fun newInstance(messageId: String, allReactionEmojis: List<Emoji>): MoreReactionEmojiDialogFragment {
            val fragment = MoreReactionEmojiDialogFragment()
            val bundle = Bundle()
            with(bundle) {
                putString("message_id_params", messageId)
                // The list is copied into an ArrayList because the Bundle stores parcelable lists
                // only as ArrayList.
                putParcelableArrayList("all_reaction_emoji", ArrayList(allReactionEmojis))
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    // This dialog uses no view model of its own.
    override fun getViewModel(): ChannelMessageViewModel? {
        return null
    }

    override fun initDialog() {
        dialog?.window?.apply {
            // The changed attributes are assigned back to the window so that it applies the
            // full-screen size.
            attributes = attributes.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun initView() {
        //setup head
        toolbarTitle.text = "\u8868\u6001\u8868\u60c5"

        with(rvEmoji) {
            layoutManager = GridLayoutManager(this@MoreReactionEmojiDialogFragment.context, 7)
            adapter = this@MoreReactionEmojiDialogFragment.adapter
        }

        adapter.register(Emoji::class.java, ReactionEmojiViewBinder { emoji ->
            //post the selected emoji for this message
            EventBus.get(MessageEmojiEvent::class.java).post(MessageEmojiEvent(messageId, emoji))
            // The dialog closes right after posting, so one tap sends one event and further taps
            // can't repeat it.
            dismiss()
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun observerData() {}
    override fun observerEvent() {}
    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { dismiss() }
    }

    override fun unregisterEvent() {}
    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_reaction_emoji
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }
}
