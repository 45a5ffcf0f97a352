package com.u17173.ark_client_android.page.user.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.data.UserSession
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.TextVm

/**
 * The actions on one message of a private chat, opened by a long press: quote it in the next message, edit it (the
 * user's own text), delete it (only the user's own: a private chat has no managers).
 */
class PrivateChatMessageBottomDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(messageId: String?, channelId: String): PrivateChatMessageBottomDialogFragment {
            return PrivateChatMessageBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("message_id", messageId)
                    putString("channel_id", channelId)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.channel_chat_dialog_message_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // shown in the private chat's child fragment manager, whose view model holds the message
        val viewModel = (parentFragment as? PrivateChatFragment)?.mViewModel
        val message = viewModel?.findMessage(requireArguments().getString("message_id") ?: "")
        if (viewModel == null || message == null) {
            dismiss()
            return
        }
        val own = UserSession.isCurrentUser(message.user?.avatarVm?.userId)
        view.findViewById<TextView>(R.id.tvMessageQuote).setOnClickListener {
            viewModel.quoteMessageLiveData.value = message
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvMessageEdit).apply {
            visibility = if (own && message is TextVm) View.VISIBLE else View.GONE
            setOnClickListener {
                viewModel.editingMessageLiveData.value = message as TextVm
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tvMessageDelete).apply {
            visibility = if (own) View.VISIBLE else View.GONE
            setOnClickListener {
                viewModel.deleteMessage(message.id)
                dismiss()
            }
        }
    }
}
