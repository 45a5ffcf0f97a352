/*
 * Converts permission models into view models, keeping only those the role actually holds.
 */
package app.channel.mapper

import com.u17173.ark_data.model.Permission
import com.u17173.ark_data.vm.PermissionVm

import java.util.ArrayList

class PermissionVmMapper {


    companion object {
        fun toPermissionVm(permission: Permission): PermissionVm {
            return PermissionVm(
                permission.id,
                permission.slug,
                permission.description
            )
        }

        /**
         * Keeps input order and drops every entry whose roleHasPermission is false. Empty input,
         * or input with no granted entries, gives an empty list.
         */
        fun toPermissionVmList(permission: List<Permission>): ArrayList<PermissionVm> {
            val list: ArrayList<PermissionVm> = ArrayList()
            for (data in permission) {
                if (data.roleHasPermission) {
                    list.add(toPermissionVm(data))
                }
            }
            return list
        }
    }
}
