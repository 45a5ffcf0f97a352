/*
 * Lists a server's role previews and picks an administrator layout or a role layout for each item
 * by its isAdministrator flag. Role rows show up to three member avatars in a PileLayout, those
 * members' names joined by "、", the member count, and the role name. The role name and count are
 * tinted with the badge color. Administrator rows show only the first user. Every row calls the
 * same callback when clicked, and setData replaces the whole list.
 */
package com.u17173.ark_client_android.page.server.adpter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.pilelayout.PileLayout
import com.u17173.ark_client_android.compoent.textview.RoleTextView
import com.u17173.ark_data.vm.ServerVm
import app.ui.image.loadAvatar
import kotlin.math.min

/**
 * 服务器身份组展示
 */
class ServerRolePreviewAdapter(
        private val context: Context,
        private val callback: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The backing list, cleared and refilled by setData.
     */
    private val rolePreviews = mutableListOf<ServerVm.RolePreviewVm>()

    override fun getItemCount(): Int = rolePreviews.size

    override fun getItemViewType(position: Int): Int {
        return if (rolePreviews[position].isAdministrator) {
            ITEM_TYPE_ADMINISTRATOR
        } else {
            ITEM_TYPE_ROLE_PREVIEW
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RoleViewHolder) {
            holder.setData(rolePreviews[position])
        } else if (holder is AdministratorViewHolder) {
            holder.setData(rolePreviews[position])
        }
    }

    /**
     * View type 0 inflates the administrator layout, and any other type inflates the role layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_ADMINISTRATOR) {
            AdministratorViewHolder(LayoutInflater.from(context).inflate(R.layout.server_recycler_item_administrator_preview, parent, false), callback)
        } else {
            RoleViewHolder(LayoutInflater.from(context).inflate(R.layout.server_recycler_item_role_preview, parent, false), callback)
        }
    }

    fun setData(list: List<ServerVm.RolePreviewVm>) {
        rolePreviews.clear()
        rolePreviews.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 角色预览
     */
    class RoleViewHolder(
            itemView: View,
            private val callback: () -> Unit,
    ) : BaseViewHolder<ServerVm.RolePreviewVm>(itemView) {

        private val rootView = itemView

        /**
         * Three circular 32dp avatar views with a 2dp white border are built once per holder and
         * stored as a tag on the row. Each bind reuses them instead of creating new ones, and
         * three matches the cap in setData.
         */
        init {
            val imageViews = mutableListOf<QMUIRadiusImageView>()
            for (i in 0 until 3) {
                imageViews.add(QMUIRadiusImageView(context).apply {
                    isCircle = true
                    borderWidth = ScreenUtil.dp2px(2.0f)
                    borderColor = Color.WHITE
                    layoutParams = ViewGroup.MarginLayoutParams(ScreenUtil.dp2px(32.0f), ScreenUtil.dp2px(32.0f))
                })
            }

            rootView.setTag(R.id.tag_role_preview_image_views, imageViews)

            itemView.setOnClickListener {
                callback()
            }
        }

        override fun setData(itemData: ServerVm.RolePreviewVm) {
            super.setData(itemData)

            // The pile is emptied first because the same avatar views are added again on every
            // bind, and Android refuses to add a view that still has a parent.
            rootView.findViewById<PileLayout>(R.id.plAvatar).removeAllViews()
            val imageViews = rootView.getTag(R.id.tag_role_preview_image_views) as? List<QMUIRadiusImageView>
            val usernames = StringBuilder()

            // At most three users are shown. For example, 5 users gives size 3 and names "a、b、c",
            // 2 users give "a、b", and null users give 0 and an empty string.
            val size = min(itemData.users?.size ?: 0, 3)
            for (i in 0 until size) {
                val avatarImageView = imageViews?.get(i)
                if (avatarImageView != null) {
                    avatarImageView.loadAvatar(itemData.users?.get(i)?.avatar)
                    rootView.findViewById<PileLayout>(R.id.plAvatar).addView(avatarImageView)
                }
                usernames.append(itemData.users?.get(i)?.username)
                // The separator goes only between names, never after the last one.
                if (i < size - 1) {
                    usernames.append("、")
                }
            }

            rootView.findViewById<TextView>(R.id.tvUsernames).text = usernames.toString()
            rootView.findViewById<TextView>(R.id.tvUserCount).text = itemData.userCount.toString()

            try {
                // A null badgeColor falls back to white. A string parseColor rejects throws, the
                // exception is logged, and both text colors stay as they were.
                val color = Color.parseColor(itemData.badgeColor ?: "#ffffff")
                rootView.findViewById<RoleTextView>(R.id.tvRoleName).setTextColor(color)
                rootView.findViewById<TextView>(R.id.tvUserCount).setTextColor(color)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            rootView.findViewById<RoleTextView>(R.id.tvRoleName).text = itemData.name
        }
    }

    /**
     * 管理员预览
     */
    class AdministratorViewHolder(
            itemView: View,
            private val callback: () -> Unit,
    ) : BaseViewHolder<ServerVm.RolePreviewVm>(itemView) {

        private val rootView = itemView

        init {
            itemView.setOnClickListener {
                callback()
            }
        }

        /**
         * Only the first user is shown. With a null or empty user list, loadAvatar receives null
         * and the username text is cleared.
         */
        override fun setData(itemData: ServerVm.RolePreviewVm) {
            super.setData(itemData)

            rootView.findViewById<QMUIRadiusImageView>(R.id.ivAvatar).loadAvatar(
                    itemData.users?.firstOrNull()?.avatar
            )

            rootView.findViewById<TextView>(R.id.tvUsername).text = itemData.users?.firstOrNull()?.username
        }
    }

    companion object {
        /**
         * These are the values getItemViewType returns and onCreateViewHolder checks.
         */
        private const val ITEM_TYPE_ADMINISTRATOR = 0
        private const val ITEM_TYPE_ROLE_PREVIEW = 1
    }
}
