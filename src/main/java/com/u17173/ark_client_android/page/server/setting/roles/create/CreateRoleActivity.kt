/*
 * Edits an existing server role whose data and server id come from the launching intent. initView
 * fills the name field, adds one switch row per permission and then a badge switch, while badge
 * colour radio buttons arrive later from the view model's roleNames stream. Switch and radio
 * listeners keep selectedPermissionIds, useBadgeColor and badgeColor in step with the UI, and the
 * save button packs them into a PutRoleData for saveRole. Save and delete both show the loading
 * dialog, which the matching view model observer dismisses before posting an event and finishing.
 */
package com.u17173.ark_client_android.page.server.setting.roles.create

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Permission
import com.u17173.ark_data.model.PutRoleData
import com.u17173.ark_data.model.Role

import app.dialog.CommonDialog
import app.chat.events.RoleEvent
import app.chat.events.RoleIdEvent
import app.chat.events.ServerUserListEvent
import app.navigation.page.ServerRoleCreateRouter
import app.util.ToastUtils
import app.data.ServiceHub
import f.m.a.a
import kotlinx.android.synthetic.main.server_activity_create_role.*

@Route(path = "/page/server/setting/role/create")
class CreateRoleActivity : BaseActivity<CreateRoleViewModel>() {

    // Falls back to an empty string when the extra is missing; the value feeds the view model
    // factory and the member route.
    private val serverId by lazy { intent?.getStringExtra("server_id_params") ?: "" }
    // When this is null, initView builds no rows and the save click does nothing past showing the
    // loading dialog.
    private val role by lazy { intent?.getParcelableExtra<Role>("role_params") }
    private val loadingDialog by lazy {
        QMUITipDialog.Builder(this@CreateRoleActivity)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在提交中")
            .create(true)
    }
    // The negative listener runs the delete: it shows the loading dialog, asks the view model to
    // delete only if the role has an id, then closes itself; the deleteResult observer closes the
    // loading dialog.
    private val deleteDialog by lazy {
        CommonDialog.WarnBuilder(this@CreateRoleActivity)
            .withTitle("删除角色")
            .withInfo("您真的要删除角色吗")
            .withNegativeListener {
                loadingDialog.show()
                role?.id?.let {
                    mViewModel?.deleteRole(it)
                }
                it.dismiss()
            }
            .create()
    }

    override fun initView() {
        role?.let {
            useBadgeColor = it.useBadgeColor
            badgeColor = it.badgeColor
            // A role with isDefault equal to 1 loses its delete button.
            if (it.isDefault == 1) {
                btDelete.visibility = View.GONE
            }
            val groupListView = QMUIGroupListView.newSection(this)
            etRoleName.setText(it.name ?: "")
            val permissions = it.permissions
            if (permissions != null) {
                for (permission in permissions) {
                    addPermissionItem(permission, groupListView)
                }
            }
            // Added after the permission loop, so the badge row always sits last in the section.
            addBadgeSwitchItem(groupListView)
            groupListView.addTo(llPermission)
            // A missing user list is shown as a count of 0.
            tvAddRoleMember.setText("成员管理 ${it.users?.size?.toString() ?: "0"}")
        }
    }

    private fun addPermissionItem(
        permission: Permission,
        groupListView: QMUIGroupListView.Section
    ): QMUICommonListItemView {
        // 创建权限列表项
        val itemView = llPermission.createItemView(permission.title)
        itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH)
        // Only ids that parse as Int are tracked, so an id like "x1" flips the switch but never
        // reaches selectedPermissionIds.
        itemView.switch.setOnCheckedChangeListener { _, isChecked ->
            val id = permission.id?.toIntOrNull()
            if (id != null) {
                if (isChecked) {
                    selectedPermissionIds.add(id)
                } else {
                    selectedPermissionIds.remove(id)
                }
            }
        }
        itemView.setOrientation(QMUICommonListItemView.VERTICAL)
        itemView.setDetailText(permission.description)
        itemView.detailTextView.setLineSpacing(0f, 0.8f)
        itemView.switch.buttonDrawable =
            ResourcesUtil.getDrawable(R.drawable.base_checkbox_circle_blue_selector)
        // Set after the listener is attached: a permission the role already has turns the switch
        // from off to on, fires the listener and seeds selectedPermissionIds, so an untouched save
        // keeps existing permissions.
        itemView.switch.isChecked = permission.roleHasPermission
        // Tapping the row flips the switch through PermissionToggleListener, which reaches the
        // same checked-change listener.
        groupListView.addItemView(itemView, PermissionToggleListener(itemView))
        return itemView
    }

    private fun createColorButton(color: String): RadioButton {
        return RadioButton(this@CreateRoleActivity).apply {
            val drawable = GradientDrawable().apply {
                cornerRadius = ScreenUtil.dp2px(3f).toFloat()
                setColor(Color.parseColor(color))
            }
            background = drawable
            layoutParams = RadioGroup.LayoutParams(
                ScreenUtil.dp2px(24f),
                ScreenUtil.dp2px(24f)
            ).apply {
                setMargins(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(4f), 0, 0)
            }
            setText(null)
            buttonDrawable = ResourcesUtil.getDrawable(R.drawable.role_badge_color_selector)
            // Exact string comparison, so "#FF0000" and "#ff0000" do not match even though both
            // parse to the same colour.
            isChecked = color == badgeColor
            // Only a newly checked button writes badgeColor; the unchecked one leaves it alone.
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    badgeColor = color
                }
            }
        }
    }

    private fun addBadgeSwitchItem(groupListView: QMUIGroupListView.Section) {
        // 创建角色标签列表项
        val itemView = llPermission.createItemView("角色标签")
        itemView.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH)
        itemView.switch.setOnCheckedChangeListener { _, isChecked ->
            useBadgeColor = isChecked
            rgBadgeColor.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        itemView.setOrientation(QMUICommonListItemView.VERTICAL)
        itemView.setDetailText("在聊天内显示角色标签")
        itemView.detailTextView.setLineSpacing(0f, 0.8f)
        itemView.switch.buttonDrawable =
            ResourcesUtil.getDrawable(R.drawable.base_checkbox_circle_blue_selector)
        // Like the permission rows, a true value here fires the listener above, setting
        // useBadgeColor and showing the colour group.
        itemView.switch.isChecked = role?.useBadgeColor ?: false
        // Needed because a false value causes no change event, so the group would otherwise keep
        // its layout visibility.
        rgBadgeColor.visibility = if (itemView.switch.isChecked) View.VISIBLE else View.GONE
        groupListView.addItemView(itemView, BadgeToggleListener(itemView))
    }

    override fun observerData() {
        mViewModel?.run {
            // A false result only closes the loading dialog and leaves the screen open.
            deleteResult.observe(this@CreateRoleActivity, Observer {
                loadingDialog.dismiss()
                if (it) {
                    // The event carries an empty id when the role is missing.
                    a.b(RoleIdEvent::class.java).post(RoleIdEvent(role?.id ?: ""))
                    ToastUtils.showMessage("删除角色成功")
                    finish()
                }
            })

            // A null value means no saved role, so the screen stays open.
            savedRole.observe(this@CreateRoleActivity, Observer {
                loadingDialog.dismiss()
                if (it != null) {
                    a.b(RoleEvent::class.java).post(RoleEvent(it))
                    ToastUtils.showMessage("修改角色成功")
                    finish()
                }
            })

            // Each emitted list appends buttons without clearing the group, so a second emission
            // adds another set.
            roleNames.observe(this@CreateRoleActivity, Observer {
                for (color in it) {
                    val button = createColorButton(color)
                    // RadioGroup keeps one button checked by tracking view ids, so each button
                    // gets an id from the colour string's identity hash.
                    button.id = System.identityHashCode(color)
                    rgBadgeColor.addView(button)
                }
            })
        }
    }

    override fun observerEvent() {
        a.b(ServerUserListEvent::class.java).a(this@CreateRoleActivity, Observer {
            // Rewrites the parcelled role's user list in place, so later saves and the member
            // route see the new members; nothing happens if the role or its users is null.
            role?.users?.let { users ->
                users.clear()
                users.addAll(it.users)
                tvAddRoleMember.setText("成员管理 ${users.size}")
            }
        })
    }

    override fun unregisterEvent() {
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener {
            finish()
        }
        toolbarSave.setOnClickListener {
            // TextUtils.isEmpty only rejects zero length, so a name of spaces passes.
            if (TextUtils.isEmpty(etRoleName.text.toString())) {
                ToastUtils.showMessage("角色名不能为空")
                return@setOnClickListener
            }
            loadingDialog.show()
            role?.let {
                // Saving needs a role with a non-empty id; the live selectedPermissionIds list and
                // the role's users, or a new empty list, go to saveRole.
                if (!TextUtils.isEmpty(it.id)) {
                    mViewModel?.saveRole(
                        it.id!!, PutRoleData(
                            etRoleName.text.toString(),
                            selectedPermissionIds,
                            useBadgeColor,
                            badgeColor
                        ),
                        it.users ?: ArrayList()
                    )
                }
            }
        }

        btDelete.setOnClickListener {
            deleteDialog.show()
        }

        tvAddRoleMember.setOnClickListener {
            // Passes the current users, or an empty list when there are none.
            ServerRoleCreateRouter.openRoleCreate(serverId, role?.users ?: ArrayList())
        }
    }

    // This and BadgeToggleListener have identical bodies: a row tap flips its switch so the switch
    // listener stays the only place that updates state.
    class PermissionToggleListener(private val item: QMUICommonListItemView) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            item.switch.isChecked = !item.switch.isChecked
        }
    }

    class BadgeToggleListener(private val item: QMUICommonListItemView) : View.OnClickListener {
        override fun onClick(v: View?) {
            item.switch.isChecked = !item.switch.isChecked
        }
    }

    // These initialise at construction, before initView copies the role's badge settings over
    // them.
    private var useBadgeColor = false
    private var badgeColor: String? = null
    private val selectedPermissionIds: MutableList<Int> = ArrayList()
    override fun getViewModel(): CreateRoleViewModel {
        // The factory reads serverId, which lazily reads the intent on first use.
        return ViewModelProvider(
            this@CreateRoleActivity,
            CreateRoleViewModelFactory(serverId, ServiceHub.instanceHolder.serverRepository)
        ).get(CreateRoleViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.server_activity_create_role
}
