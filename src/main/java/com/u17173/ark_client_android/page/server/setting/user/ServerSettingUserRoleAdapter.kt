/*
 * Shows a user's roles as badges: each row is a TextView with the role name, text in the role's
 * badge color, and a background with 1dp rounded corners in that color at alpha 0.12. updateRoles
 * replaces the whole list and redraws every row.
 */
package com.u17173.ark_client_android.page.server.setting.user

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import app.util.ColorUtils
import com.u17173.ark_data.model.Role

class ServerSettingUserRoleAdapter(
    private val context: Context,
    private var roles: MutableList<Role>
) : RecyclerView.Adapter<ServerSettingUserRoleAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(roles[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = LayoutInflater.from(context).inflate(R.layout.server_recycle_item_setting_user_role, parent, false)
        return ViewHolder(item)
    }

    /**
     * Clears and refills the list passed to the constructor, so a caller that holds that list sees
     * the change.
     */
    fun updateRoles(items: List<Role>) {
        roles.clear()
        roles.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return roles.size
    }

    inner class ViewHolder(private val view: View) : BaseViewHolder<Role>(view) {

        override fun setData(itemData: Role) {
            super.setData(itemData)

            val background = GradientDrawable().apply {
                cornerRadius = ScreenUtil.dp2px(1f).toFloat()
                // A null badgeColor falls back to #a6b2c2, which is used for both the fill and the
                // text.
                setColor(ColorUtils.parseColorWithAlpha(itemData.badgeColor ?: "#a6b2c2", alpha = 0.12f))
            }

            (view as? TextView)?.let {
                it.text = itemData.name
                // Color.parseColor throws IllegalArgumentException for a malformed badgeColor
                // string.
                it.setTextColor(Color.parseColor(itemData.badgeColor ?: "#a6b2c2"))
                it.background = background
            }
        }
    }
}
