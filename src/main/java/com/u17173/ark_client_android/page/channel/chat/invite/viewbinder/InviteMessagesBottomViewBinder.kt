/*
 * Shows the invite block of an invite message. The binder inflates the bottom-item layout, and
 * ViewHolder.setData writes an invite line with the code in bold and sets the QR bitmap. A
 * non-empty secret code takes priority over the invite code; when both are empty, the line is
 * empty.
 */
package com.u17173.ark_client_android.page.channel.chat.invite.viewbinder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.InviteMessageBottom
import f.f.a.c

class InviteMessagesBottomViewBinder :
    c<InviteMessageBottom, InviteMessagesBottomViewBinder.ViewHolder>() {
    override fun c(holder: ViewHolder, item: InviteMessageBottom) =
        holder.setData(item)

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView =
            inflater.inflate(R.layout.chat_recycle_item_invite_message_bottom, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(private val rootView: View) :
        BaseViewHolder<InviteMessageBottom>(rootView) {

        /**
         * Created once per holder and reused for each item bound to it.
         */
        private val boldSpan by lazy {
            StyleSpan(Typeface.BOLD)
        }

        override fun setData(itemData: InviteMessageBottom) {
            super.setData(itemData)
            val inviteContent = when {
                TextUtils.isEmpty(itemData.secretCode) -> if (TextUtils.isEmpty(itemData.inviteCode)) {
                    ""
                } else {
                    "入群邀请码: ${itemData.inviteCode}"
                }
                else -> "入群暗号: ${itemData.secretCode}"
            }
            val spannableContent = SpannableString(inviteContent)
            // The bold range runs from just after the colon to the end. For "入群暗号: ab12" the colon
            // is at index 4, so indices 5 to 10 (the space plus "ab12") are bold. For empty
            // content, indexOf returns -1, which gives the range 0 to 0.
            spannableContent.setSpan(
                boldSpan,
                inviteContent.indexOf(':') + 1,
                inviteContent.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            rootView.findViewById<TextView>(R.id.tvInviteCode).text =
                spannableContent

            rootView.findViewById<QMUIRadiusImageView>(R.id.ivQRCode).setImageBitmap(
                itemData.qrBitmap
            )
        }

    }
}
