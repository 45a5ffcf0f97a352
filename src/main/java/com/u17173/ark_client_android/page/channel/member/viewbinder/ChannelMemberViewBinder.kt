/*
 * Draws one server-member row and opens that member's profile when the row is tapped. The binder
 * hands the same server and owner ids to every holder it creates. The holder's click listener
 * reads the currently bound item at click time, so a recycled holder follows its newest item.
 * setData fills the avatar, online dot and name, then an owner badge and a status line. Finally it
 * moves the nickname's top margin depending on whether that status line is shown.
 */
package com.u17173.ark_client_android.page.channel.member.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.ServerUser
import kotlinx.android.synthetic.main.channel_recycle_item_member.view.*
import app.net.Analytics
import app.ui.image.loadAvatar
import app.navigation.page.ServerUserInfoRoute
import shared.app.common.time.formatLastSeen

class ChannelMemberViewBinder(
    private val serverId: String,
    private val ownerId: String
) : ItemViewBinder<ServerUser, ChannelMemberViewBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, itemData: ServerUser) {
        holder.setData(itemData)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.channel_recycle_item_member, parent, false)
        return ViewHolder(root, serverId, ownerId)
    }

    class ViewHolder(
        val view: View,
        private val serverId: String,
        private val ownerId: String
    )
        : BaseViewHolder<ServerUser>(view) {

        init {
            // The item is read when the click happens, not when the listener is set; while no item
            // is bound, a tap neither tracks nor navigates.
            view.setOnClickListener {
                data?.let {
                    Analytics.trackEvent("members_open_user_profile")
                    // A member with a null id still navigates, with an empty userId.
                    ServerUserInfoRoute.navigate(
                        userId = it.id ?: "",
                        serverId = serverId,
                        ownerId = ownerId
                    )
                }
            }
        }

        /**
         * Loaded lazily, once per holder, on the first owner row that holder binds; a null
         * drawable just leaves the badge off.
         */
        private val ownerFlag by lazy {
            ResourcesUtil.getDrawable(R.drawable.server_onwer_flag)
        }

        override fun setData(itemData: ServerUser) {
            super.setData(itemData)

            view.ivAvatar.loadAvatar(itemData.avatar)
            view.ivOnlineState.setBackgroundResource(
                if (itemData.isOnline) R.drawable.server_member_online else R.drawable.server_member_offline
            )
            // The server alias takes priority over the account username.
            view.tvNickname.text = itemData.alias ?: itemData.username

            // 若是群主，显示为群主标识
            val isOwner = itemData.id == ownerId

            if (isOwner) {
                ownerFlag?.run {
                    setBounds(intrinsicWidth, intrinsicHeight, 0, 0)
                    view.tvNickname.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, ownerFlag, null
                    )
                }
            } else {
                // Holders are recycled, so the badge must be cleared explicitly or a non-owner row
                // could keep a previous owner's badge.
                view.tvNickname.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null
                )
            }

            // Online members get the fixed online label; offline ones get their formatted
            // last-seen time, or an empty string when lastSeenAt is null.
            val userState = if (itemData.isOnline) {
                "在线"
            } else {
                itemData.lastSeenAt?.formatLastSeen() ?: ""
            }

            val params = view.tvNickname.layoutParams as? RelativeLayout.LayoutParams
            // With no status line, the nickname's top margin grows from 6dp to 18dp to fill the
            // row.
            if (userState.isEmpty()) {
                view.tvUserState.visibility = View.GONE
                params?.setMargins(ScreenUtil.dp2px(18.0f), ScreenUtil.dp2px(18.0f), ScreenUtil.dp2px(16.0f), 0)
            } else {
                view.tvUserState.text = userState
                view.tvUserState.visibility = View.VISIBLE
                params?.setMargins(ScreenUtil.dp2px(18.0f), ScreenUtil.dp2px(6.0f), ScreenUtil.dp2px(16.0f), 0)
            }
            // Assigning the params back makes the view pick up the changed margins on the next
            // layout.
            view.tvNickname.layoutParams = params

        }
    }
}
