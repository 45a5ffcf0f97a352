/*
 * Shows a list of roles with one checkbox per row and writes the user's choices straight into the
 * SparseArray passed in, keyed by integer role id, so any holder of that same instance sees them.
 * Binding sets each checkbox from that array. Both checkbox changes and row clicks go through a
 * single listener that adds or removes the entry.
 */
package com.u17173.ark_client_android.page.server.setting.user.settting

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.DebugLog
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Role
import kotlinx.android.synthetic.main.server_settting_user_manager_reyclce_item_role.view.*

class UserRoleSettingAdapter(private var roles: List<Role>,
                             private val context: Context,
                             private val selectedRole: SparseArray<Role>) : RecyclerView.Adapter<UserRoleSettingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.server_settting_user_manager_reyclce_item_role, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return roles.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(roles[position])
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<Role>(itemView) {

        /**
         * The change listener also fires when setData sets isChecked in code. The index checks
         * make that a no-op: binding id 12, already present, as checked finds it in the array and
         * puts nothing.
         */
        init {
            // 设置事件
            itemView.cbRole.setOnCheckedChangeListener { _, isChecked ->
                val role = getData()
                role?.let {
                    val key = role.id?.toIntOrNull()
                    key?.let {
                        val index = selectedRole.indexOfKey(it)
                        // 取消选择
                        if (index >= 0 && !isChecked) {
                            selectedRole.remove(it)
                        } else if (isChecked && selectedRole.indexOfKey(it) < 0) { // 选择角色
                            selectedRole.put(it, role)
                        }
                    }
                }
            }

            // 点击事件
            itemView.setOnClickListener {
                getData()?.let {
                    // Flipping the checkbox runs the change listener, which updates the array.
                    // Before setData has given the holder a role, a click does nothing.
                    itemView.cbRole.isChecked = !itemView.cbRole.isChecked
                }
            }
        }

        override fun setData(itemData: Role) {
            super.setData(itemData)
            // 角色名称
            itemView.tvRoleName.text = itemData.name

            // 角色选中
            val roleId = itemData.id?.toIntOrNull()
            // A role whose id does not parse is shown unchecked, and the listener ignores its
            // checkbox changes.
            itemView.cbRole.isChecked = roleId != null && selectedRole.indexOfKey(roleId) >= 0
            roleId?.let {
                DebugLog.log("UserRole", (selectedRole.indexOfKey(it) >= 0).toString())
            }
        }
    }
}
