/*
 * Shows a list of server users as rows with an avatar and a nickname, and each row has a remove
 * button. The adapter keeps the caller's ArrayList by reference, so a removal made here changes
 * the list the caller reads later. When the caller adds to that list, it has to send its own
 * notify call.
 */
package com.u17173.ark_client_android.page.server.setting.roles.create

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.ServerUser

import app.ui.image.loadAvatar

/**
 * 全体成员列表适配器
 */
class AllRoleUserAdapter(private val context: Context, private val users: ArrayList<ServerUser>) : RecyclerView.Adapter<AllRoleUserAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(users[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.server_role_layout_recycler_item_selected, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = users.size

    /**
     * Views are looked up with findViewById on every bind rather than cached, so setData can be
     * called again on a recycled holder.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder<ServerUser>(itemView) {

        init {
            itemView.findViewById<ImageView>(R.id.ivRemove).setOnClickListener {
                // adapterPosition is read when the click happens, not when the holder is bound, so
                // the index matches the list even after earlier rows were removed.
                val position = adapterPosition
                // During a removal animation or after detach the position is NO_POSITION, and
                // calling removeAt with that value would throw.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                users.removeAt(position)
                // Using notifyItemRemoved instead of a full refresh shifts the later rows down by
                // one. For example, removing index 1 from three users leaves the old index 2 at
                // index 1.
                this@AllRoleUserAdapter.notifyItemRemoved(position)
            }
        }

        override fun setData(itemData: ServerUser) {
            super.setData(itemData)
            // 头像
            itemView.findViewById<QMUIRadiusImageView>(R.id.ivAvatar).loadAvatar(itemData.avatar)
            // 昵称
            itemView.findViewById<TextView>(R.id.tvNickname).text = itemData.username
        }
    }
}
