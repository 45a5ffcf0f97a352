/*
 * Binds server member rows in a settings list: each row shows an avatar, a nickname that carries a
 * flag when the member's id equals ownerId, and a flex-wrapped list of role tags.
 * ServerUserViewBinder inflates the row layout and passes each item to ViewHolder.setData, and
 * tapping a row hands that holder's current ServerUserVm to callback. Holders are reused, so
 * setData rewrites every view it touches on each bind, including clearing the flag and replacing
 * the nickname's layout params.
 */
package com.u17173.ark_client_android.page.server.setting.user

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.ServerUserVm
import f.f.a.c
import app.ui.image.loadAvatar

/**
 * 服务器用户控制
 */
class ServerUserViewBinder(val ownerId: String, val callback: (ServerUserVm) -> Unit) :
    c<ServerUserVm, ServerUserViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, itemData: ServerUserVm) {
        holder.setData(itemData)
    }

    /**
     * Every holder gets the same callback and ownerId given to this binder, so all rows are
     * compared against one owner.
     */
    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(R.layout.server_recycle_item_user_manager, parent, false),
            callback,
            ownerId
        )
    }

    class ViewHolder(
        private val view: View,
        private val callback: (ServerUserVm) -> Unit,
        private val ownerId: String
    ) :
        BaseViewHolder<ServerUserVm>(view) {
        init {
            // The listener calls getData() when the click happens instead of capturing an item, so
            // a recycled holder reports the item it currently shows, and nothing is sent while no
            // data has been set.
            view.setOnClickListener {
                getData()?.let { it1 -> callback.invoke(it1) }
            }
            // The roles adapter is built once per holder with an empty list, and each bind refills
            // it through updateRoles.
            view.findViewById<RecyclerView>(R.id.rvRoles).apply {
                layoutManager = FlexboxLayoutManager(this@ViewHolder.context)
                adapter = ServerSettingUserRoleAdapter(this@ViewHolder.context, ArrayList())
            }

        }

        override fun setData(itemData: ServerUserVm) {
            super.setData(itemData)
            // The id "everyone" marks the all-members entry, which shows a bundled drawable in
            // place of a remote avatar.
            if (itemData.id == "everyone") {
                view.findViewById<QMUIRadiusImageView>(R.id.ivAvatar)
                    .loadAvatar(R.drawable.channle_all_user)
            } else {
                view.findViewById<QMUIRadiusImageView>(R.id.ivAvatar)
                    .loadAvatar(itemData.avatar)
            }
            if (itemData.id == ownerId) {
                ownerFlagDrawable?.apply {
                    setBounds(intrinsicWidth, intrinsicHeight, 0, 0)
                    view.findViewById<TextView>(R.id.tvNickname)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ownerFlagDrawable,
                            null
                        )
                }
            } else {
                // Clearing the end drawable stops a recycled holder that last showed the owner
                // from keeping the flag.
                view.findViewById<TextView>(R.id.tvNickname)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                    )
            }
            (view.findViewById<RecyclerView>(R.id.rvRoles).adapter as? ServerSettingUserRoleAdapter)?.apply {
                updateRoles(itemData.roles)
            }
            view.findViewById<TextView>(R.id.tvNickname).text = itemData.username
            updateNicknameLayout(itemData.roles.isNullOrEmpty())
        }

        /**
         * Builds new RelativeLayout params on every bind, replacing those from the XML. For
         * example, with roles the name is top-aligned with the avatar, with an 18dp start margin,
         * a 6dp top margin and a 15dp end margin; without roles it is centered vertically with
         * only the 18dp start margin.
         */
        private fun updateNicknameLayout(isCenter: Boolean) {
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout
                    .LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.END_OF, R.id.ivAvatar)
                if (isCenter) {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    this.setMargins(ScreenUtil.dp2px(18f), 0, 0, 0)
                } else {
                    addRule(RelativeLayout.ALIGN_TOP, R.id.ivAvatar)
                    val padding = ScreenUtil.dp2px(6f)
                    val paddingLeft = ScreenUtil.dp2px(15f)
                    setMargins(ScreenUtil.dp2px(18f), padding, paddingLeft, 0)
                }
            }
            view.findViewById<TextView>(R.id.tvNickname).layoutParams = layoutParams
        }

        /**
         * Loaded on the first owner bind for this holder; OwnerFlagLoader is a single shared
         * initializer, but each holder keeps its own Drawable.
         */
        private val ownerFlagDrawable: Drawable? by lazy(OwnerFlagLoader)
        private object OwnerFlagLoader : () -> Drawable? {
            override fun invoke(): Drawable? {
                return ResourcesUtil.getDrawable(R.drawable.server_onwer_flag)
            }
        }
    }
}
