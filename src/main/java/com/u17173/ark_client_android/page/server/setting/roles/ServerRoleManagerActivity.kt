/*
 * Shows a server's roles in a vertical list and lets the user create a role, edit it elsewhere,
 * and see changes come back. The view model loads the roles into `roles`, and the activity swaps
 * the whole list into the adapter. The create button shows a loading dialog and calls
 * `createRole`. The result arrives through `createdRole`, which closes the dialog, appends the new
 * role and opens the create route for it. Event-bus role updates and deletions then edit the list
 * in `roles` in place and notify the adapter at the matching index.
 */
package com.u17173.ark_client_android.page.server.setting.roles

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bus.EventBus
import app.chat.events.RoleEvent
import app.chat.events.RoleIdEvent
import app.navigation.page.ServerRoleCreateRoute
import app.data.ServiceHub
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemMidDecoration
import com.u17173.ark_client_android.page.server.setting.roles.viewbinder.RoleViewBinder
import com.u17173.ark_data.model.Role
import kotlinx.android.synthetic.main.server_activity_setting_role_manager.*

@Route(path = "/page/server/setting/role/manager")
class ServerRoleManagerActivity : BaseStateActivity<ServerRoleManagerViewModel>() {

    // Falls back to an empty string when the extra is missing. The same id goes to the view model
    // factory and to every row binder.
    private val serverId: String by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }
    // Built on first use. It is shown on each create click and dismissed by the `createdRole`
    // observer, which also runs on failure.
    private val loadingDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在创建中")
            .create(true)
    }

    private val adapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter()
    }

    // The factory carries the server id and repository into the view model. `ViewModelProvider`
    // keeps one instance per activity scope, so these arguments only take effect when it is first
    // created.
    override fun getViewModel(): ServerRoleManagerViewModel {
        return ViewModelProvider(
            this,
            ServerRoleViewModelFactory(serverId, ServiceHub.instance.serverRepository)
        )[ServerRoleManagerViewModel::class.java]
    }


    override fun initView() {
        rvRole.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvRole.adapter = adapter
        rvRole.addItemDecoration(
            CommonItemMidDecoration(
                1,
                1,
                1
            )
        )
        // Rows are bound only for items of class `Role`, which is all that `roles` holds.
        adapter.register(Role::class.java, RoleViewBinder(serverId))
        toolbarTitle.text = "角色管理"
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.let { model ->
            model.roles.observe(this, Observer {
                // Every load replaces the adapter's items wholesale and redraws all rows.
                adapter.items = it
                adapter.notifyDataSetChanged()
            })

            model.createdRole.observe(this, Observer {
                // This runs before the null check, so the dialog also closes when creation failed
                // and null was posted.
                loadingDialog.dismiss()
                it?.let {
                    // A role already in the list was handled before, so it is not appended or
                    // opened again.
                    if (mViewModel?.roles?.value?.any { role -> role.id == it.id } == true) {
                        return@Observer
                    }
                    mViewModel?.roles?.value?.add(it)
                    // The new role's position is taken as the last index once it has been added.
                    // For example, with 3 roles already shown, it is inserted at index 3.
                    adapter.notifyItemInserted(adapter.itemCount - 1)
                    // After a successful, non-duplicate create, the editor opens straight away for
                    // the new role.
                    ServerRoleCreateRoute.navigate(serverId, it)
                }
            })
        }

    }


    override fun observerEvent() {
        EventBus.get(RoleEvent::class.java).observe(this, Observer {
            // Looks for the role whose id matches the event and replaces it at that index.
            // Returning stops after the first match, and an id with no match leaves the list
            // untouched.
            mViewModel?.roles?.value?.forEachIndexed { index, role ->
                if (role.id == it.role.id) {
                    mViewModel?.roles?.value?.set(index, it.role)
                    adapter.notifyItemChanged(index)
                    return@Observer
                }
            }

        })
        EventBus.get(RoleIdEvent::class.java).observe(this, Observer {
            mViewModel?.roles?.value?.forEachIndexed { index, role ->
                if (role.id == it.roleId) {
                    // Removes the first role with the matching id and notifies that position.
                    // Returning at once means the iteration never goes on over the list it has
                    // just shrunk.
                    mViewModel?.roles?.value?.removeAt(index)
                    adapter.notifyItemRemoved(index)
                    return@Observer
                }
            }
        })
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { finish() }
        btCreateRole.setOnClickListener {
            // The dialog is shown before the request starts, and only the `createdRole` observer
            // closes it.
            loadingDialog.show()
            mViewModel?.createRole()
        }
    }

    override fun unregisterEvent() {

    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_setting_role_manager
    }
}
