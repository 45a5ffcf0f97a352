/*
 * Binds each Role to a row inflated from server_recycle_item_role that shows the role's name;
 * tapping the name opens ServerRoleCreateRoute with this binder's serverId and that role.
 */
package com.u17173.ark_client_android.page.server.setting.roles.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import app.navigation.page.ServerRoleCreateRoute
import com.u17173.ark_data.model.Role
import f.f.a.c

class RoleViewBinder(private val serverId: String) : c<Role, RoleViewBinder.ViewHolder>() {

    class ViewHolder(private val view: View, private val serverId: String) : BaseViewHolder<Role>(view) {

        init {
            itemView.findViewById<TextView>(R.id.tvRoleName).setOnClickListener {
                // data is read at click time, so a reused holder navigates with the role it holds
                // then; while data is null the tap does nothing.
                data?.let { role -> ServerRoleCreateRoute.navigate(serverId, role) }
            }
        }

        override fun setData(itemData: Role) {
            super.setData(itemData)

            view.findViewById<TextView>(R.id.tvRoleName).apply {
                text = itemData.name
            }
        }
    }

    override fun c(holder: ViewHolder, item: Role) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false, so the view is returned unattached for the holder.
        val item = inflater.inflate(R.layout.server_recycle_item_role, parent, false)
        return ViewHolder(item, serverId)
    }
}
