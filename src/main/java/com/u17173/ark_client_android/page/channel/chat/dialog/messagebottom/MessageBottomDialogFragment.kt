/*
 * Shown as a child of a BaseChatFragment, it reads the message id and permission flag that
 * newInstance put into its arguments, then finds the message through the chat page's view model.
 * Each row's visibility depends on the message's type, on whether the user wrote it, and on the
 * flag. Each click sets a value on the chat view model's LiveData, calls the chat, sticker or
 * pinned view model, or navigates, and then dismisses. If the parent is not a BaseChatFragment or
 * the message is not found, the dialog dismisses before wiring any row.
 */
package com.u17173.ark_client_android.page.channel.chat.dialog.messagebottom

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.nav.ChatDirections
import app.data.UserSession
import app.util.ToastUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.BaseChatFragment
import com.u17173.ark_client_android.page.channel.chat.pinned.PinnedMessageViewModel
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.TextVm

/**
 * The actions on one message of the chat, opened by a long press: react with an emoji (toggled), see who reacted, quote
 * it in the next message, copy its text, add its sticker to the favourites, edit it (the user's own text), pin or unpin
 * it (with the violation_manage permission), start selecting messages, delete it (the user's own, or anyone's with the
 * violation_manage permission).
 */
class MessageBottomDialogFragment : DialogFragment() {

    /** The chat's pinned messages, kept on the chat's back stack entry (the chat page made it). */
    private val pinnedViewModel: PinnedMessageViewModel by navGraphViewModels(R.id.chatFragment)

    companion object {
        // Values go into arguments so they survive recreation of the fragment. The keys must match
        // the ones read in onViewCreated.
        fun newInstance(messageId: String?, hasViolationManage: Boolean): MessageBottomDialogFragment {
            return MessageBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("message_id", messageId)
                    putBoolean("has_violation_manage", hasViolationManage)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.channel_chat_dialog_message_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // shown in the chat page's child fragment manager, whose view model holds the message
        val viewModel = (parentFragment as? BaseChatFragment<*>)?.mViewModel
        // A null message id becomes an empty string before findMessage is called.
        val message = viewModel?.findMessage(requireArguments().getString("message_id") ?: "")
        // Returning right after dismiss means no listener below is set up for a missing message.
        if (viewModel == null || message == null) {
            dismiss()
            return
        }
        // own compares the author's user id, which may be null, with the session's current user.
        // It controls the edit and delete rows.
        val own = UserSession.isCurrentUser(message.user?.avatarVm?.userId)
        val manager = requireArguments().getBoolean("has_violation_manage")
        view.findViewById<RecyclerView>(R.id.rvMessageReaction).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The cast to BaseChatFragment holds because viewModel is only non-null when the
            // parent is one. Each emoji of the sticker view model becomes an item, and clicking
            // one toggles that reaction on this message.
            adapter = MultiTypeAdapter((parentFragment as BaseChatFragment<*>).stickerViewModel.emojis).apply {
                register(Emoji::class.java, ReactionViewBinder { emoji ->
                    viewModel.toggleReaction(message.id, emoji)
                    dismiss()
                })
            }
        }
        view.findViewById<TextView>(R.id.tvMessageReactions).apply {
            // The row listing who reacted appears only when the message has at least one reaction.
            visibility = if (message.reactions.isNotEmpty()) View.VISIBLE else View.GONE
            setOnClickListener {
                // findNavController walks up the parent fragments, so this navigates with the chat
                // page's controller.
                findNavController().navigate(ChatDirections.chatToMessageUserReaction(message.id))
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvMessageQuote).setOnClickListener {
            // Setting value directly delivers the quoted message to observers right away; that
            // works because click listeners run on the main thread.
            viewModel.quoteMessageLiveData.value = message
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvMessageCopy).apply {
            visibility = if (message is TextVm) View.VISIBLE else View.GONE
            setOnClickListener {
                // The cast to TextVm holds because the row is visible only for text. When there is
                // no rendered content, the raw content is copied instead.
                val text = (message as TextVm).renderContent?.toString() ?: message.content
                (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("message", text))
                ToastUtils.showMessage(getString(R.string.message_menu_copied))
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvMessageCollectSticker).apply {
            // The favourite row appears only for stickers. A missing sticker id is sent as an
            // empty string.
            visibility = if (message is StickerVm) View.VISIBLE else View.GONE
            setOnClickListener {
                (parentFragment as BaseChatFragment<*>).stickerViewModel.addFavorite((message as StickerVm).stickerId.orEmpty())
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvMessageEdit).apply {
            // Editing is offered only for the user's own text messages.
            visibility = if (own && message is TextVm) View.VISIBLE else View.GONE
            setOnClickListener {
                viewModel.editingMessageLiveData.value = message as TextVm
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvMessagePin).apply {
            visibility = if (manager) View.VISIBLE else View.GONE
            // The label follows the current state: a pinned message shows unpin, any other shows
            // pin. togglePin goes to the view model held by the chat page's back stack entry,
            // which is first looked up at click time.
            setText(if (message.pinned) R.string.message_menu_unpin else R.string.message_menu_pin)
            setOnClickListener {
                pinnedViewModel.togglePin(message)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvMessageSelect).setOnClickListener {
            // Turns on the chat's multiple-select mode; the dialog does not pick any message
            // itself.
            viewModel.getMultipleSelectMode().value = true
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvMessageDelete).apply {
            // Delete appears for the author, or for anyone with the violation_manage flag. For
            // example, someone else's message with the flag false hides it.
            visibility = if (own || manager) View.VISIBLE else View.GONE
            setOnClickListener {
                viewModel.deleteMessage(message.id)
                dismiss()
            }
        }
    }
}
