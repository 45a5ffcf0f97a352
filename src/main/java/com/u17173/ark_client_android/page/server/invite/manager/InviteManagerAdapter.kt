/*
 * Binds invite records to rows that show the inviter's avatar and name, plus the invite code with
 * its use count. removeItem mutates the passed-in list in place, so the caller's list shrinks as
 * well. Each row's delete icon passes its bound record and current adapter position to the owner's
 * callback.
 */
package com.u17173.ark_client_android.page.server.invite.manager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.image.loadAvatar
import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.ServerInviteItems

class InviteManagerAdapter(
    private val context: Context,
    private val inviteItems: MutableList<ServerInviteItems.InviteItem>,
    private val deleteCallback: (ServerInviteItems.InviteItem, Int) -> Unit
) : RecyclerView.Adapter<InviteManagerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.server_recycle_item_invite_manager,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return inviteItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(inviteItems[position])
    }

    inner class ViewHolder(view: View): BaseViewHolder<ServerInviteItems.InviteItem>(view) {

        init {
            // The listener is attached once per holder and reads data at click time. A recycled
            // holder therefore reports whichever record it was last bound to, and a click before
            // the first bind does nothing.
            view.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
                data?.let { it1 -> deleteCallback.invoke(it1, adapterPosition) }
            }
        }

        override fun setData(itemData: ServerInviteItems.InviteItem) {
            super.setData(itemData)

            val avatarView = itemView.findViewById<QMUIRadiusImageView>(R.id.ivIcon)
            avatarView.loadAvatar(itemData.invitor.avatar)

            val nicknameView = itemView.findViewById<TextView>(R.id.tvNickname)
            nicknameView.text = itemData.invitor.username

            val inviteCodeView = itemView.findViewById<TextView>(R.id.tvInviteCode)
            // For example, code X7 used 3 times renders as X7(3次).
            inviteCodeView.text = itemData.inviteCode + "(${itemData.count}次)"
        }
    }

    fun removeItem(index: Int) {
        // An index at or past the current size is ignored, so a position taken before the list
        // shrank cannot remove past the end.
        if (index < itemCount) {
            inviteItems.removeAt(index)
            notifyItemRemoved(index)
        }
    }

}
