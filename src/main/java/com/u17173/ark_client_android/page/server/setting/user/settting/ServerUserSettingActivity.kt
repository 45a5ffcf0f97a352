/*
 * Lets the user edit the roles of one server member. The server id and the member come from intent
 * extras, and the member's current roles seed ServerUserSettingViewModel. Its rolesData builds the
 * role list, and its selectedRolesData reports the result of saveUserRoles. When that result is
 * non-null, the member object takes the new roles, a ServerUserVmEvent carrying it is posted, and
 * the screen closes.
 */
package com.u17173.ark_client_android.page.server.setting.user.settting

import android.text.TextUtils
import android.util.SparseArray
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemMidDecoration
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.ServerUserVm
import app.chat.events.ServerUserVmEvent
import app.data.ServiceHub
import app.util.ToastUtils
import f.m.a.a

@Route(path = "/page/server/setting/user/manager/setting")
class ServerUserSettingActivity : BaseStateActivity<ServerUserSettingViewModel>() {

    private var roleAdapter: UserRoleSettingAdapter? = null

    /**
     * Lazy because the intent can only be read once the activity exists; a missing extra gives an
     * empty id.
     */
    private val serverIdLazy = lazy { intent?.getStringExtra("server_id_params") ?: "" }
    val serverId: String by serverIdLazy

    private val serverUserLazy = lazy { intent?.getParcelableExtra<ServerUserVm>("server_user_params") }
    private val serverUser by serverUserLazy

    /**
     * ViewModelProvider returns this activity's existing view model if there is one, so the
     * factory and its starting roles take effect only on first creation.
     */
    override fun getViewModel(): ServerUserSettingViewModel {

            val service = ServiceHub.instance.serverRepository

            val factory = ServerUserSettingViewModelFactory(
                service,
                serverId,
                serverUser?.roles ?: arrayListOf<Role>()
            )

            return ViewModelProvider(this, factory)
                .get(ServerUserSettingViewModel::class.java)
        }

    override fun getLayoutId(): Int = R.layout.server_activity_user_setting

    override fun initView() {

    }

    override fun observerData() {
        super.observerData()

        mViewModel?.rolesData?.observe(this) {
            findViewById<RecyclerView>(R.id.rvRoles).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvRoles).addItemDecoration(CommonItemMidDecoration(0, 1, 1))
            // The adapter receives the view model's selectedRoles instance, or a new empty
            // SparseArray when there is no view model.
            roleAdapter = UserRoleSettingAdapter(it, this, mViewModel?.selectedRoles ?: SparseArray())
            findViewById<RecyclerView>(R.id.rvRoles).adapter = roleAdapter
        }

        mViewModel?.selectedRolesData?.observe(this) {
            // Every emission closes the loading dialog, but only a non-null list counts as a
            // finished save.
            tipDialog.dismiss()
            if (it != null) {
                serverUser?.apply {
                    // Updates the object read from the intent in place, then posts it wrapped in
                    // an event.
                    roles = it
                    a.b(ServerUserVmEvent::class.java).post(ServerUserVmEvent(this))
                }
                ToastUtils.showMessage("修改成功")
                finish()
            }
        }

    }

    override fun observerEvent() {

    }

    override fun registerEvent() {
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
        findViewById<QMUIRoundButton>(R.id.toolbarSave).setOnClickListener {
            tipDialog.show()
            // isEmpty also treats null as empty, so the !! below runs only on a non-empty id.
            if (!TextUtils.isEmpty(serverUser?.id)) {
                mViewModel?.saveUserRoles(serverUser?.id!!)
            }
        }
    }

    override fun unregisterEvent() {

    }

    /**
     * Deferred so that Builder(this) runs only when the dialog is first shown or dismissed, after
     * the activity is set up.
     */
    private val tipDialogLazy = lazy {
        QMUITipDialog.Builder(this).apply {
            setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            setTipWord("正在创建中")
        }.create(true)
    }

    private val tipDialog by tipDialogLazy

}
