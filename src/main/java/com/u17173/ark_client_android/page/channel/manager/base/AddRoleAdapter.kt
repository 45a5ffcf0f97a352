/*
 * Lists roles and lets the user toggle each by tapping its row. Selection lives in selectedRoles,
 * keyed by the role id parsed as an Int, so a reused holder redraws the right state when setData
 * binds it, while the click handler updates the map and recolors the name at once.
 */
package com.u17173.ark_client_android.page.channel.manager.base

import android.content.Context
import android.graphics.Color
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Role

class AddRoleAdapter(private val context: Context, private val roles: List<Role>) :
    RecyclerView.Adapter<AddRoleAdapter.ViewHolder>() {
    /**
     * Maps parsed role id to selection; a missing key reads as false, so a role never tapped
     * counts as unselected.
     */
    val selectedRoles by lazy { SparseBooleanArray() }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(roles[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.create_channel_recycler_item_role, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return roles.size
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<Role>(itemView) {
        init {
            itemView.setOnClickListener {
                // Roles without data or with an id that does not parse as an Int are ignored, so
                // they can never be selected.
                val idKey = data?.id?.toIntOrNull() ?: return@setOnClickListener
                val status = selectedRoles[idKey]
                // Example for id "7": the first tap finds no key and appends true, turning the
                // name blue; the next tap finds the key and flips it to false, restoring the base
                // color.
                if (selectedRoles.indexOfKey(idKey) >= 0) {
                    selectedRoles.put(idKey, !status)
                } else {
                    selectedRoles.append(idKey, true)
                }

                val roleName = itemView.findViewById<TextView>(R.id.tvRoleName)
                roleName.isSelected = selectedRoles[idKey]
                if (selectedRoles[idKey]) {
                    roleName.setTextColor(Color.BLUE)
                } else {
                    roleName.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
                }
            }
        }

        override fun setData(itemData: Role) {
            super.setData(itemData)
            itemView.findViewById<TextView>(R.id.tvRoleName).text = itemData.name
            // Reapplies the stored state on every bind because holders are reused; an unparseable
            // id looks up -1 with a default of false.
            itemView.findViewById<TextView>(R.id.tvRoleName).isSelected =
                selectedRoles[itemData.id?.toIntOrNull() ?: -1, false]
            itemView.findViewById<TextView>(R.id.tvRoleName).setTextColor(
                if (itemView.findViewById<TextView>(R.id.tvRoleName).isSelected) Color.BLUE
                else ResourcesUtil.getColor(R.color.base_text_1_color)
            )
        }
    }
}
