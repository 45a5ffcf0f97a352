/*
 * Shows a server's invite records in a vertical list and lets the user delete one after
 * confirming. Each time the view model's invites update, a new adapter is built and attached.
 * Tapping a row's delete icon stores that row's position and invite code in two fields and opens a
 * confirm dialog. Confirming shows a loading tip and passes both values to the view model. The
 * deleteResult observer then hides the tip and removes the row unless the result is -1.
 */
package com.u17173.ark_client_android.page.server.invite.manager

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.ServiceHub
import app.dialog.CommonDialog
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import kotlinx.android.synthetic.main.server_activity_invite_manager.*

@Route(path = "/page/server/setting/invite/manager")
class InviteManagerActivity: BaseStateActivity<InviteManagerViewModel>() {
    // Falls back to an empty id when there is no intent or the extra is absent, and the view model
    // factory receives whatever results.
    private val serverId by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }

    private val loadingDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在删除中")
            .create(true)
    }

    // These two fields are set together by the adapter's delete callback and read only when the
    // confirm dialog's negative button is pressed. They are never cleared, so the next tap simply
    // overwrites them.
    private var deletePosition: Int? = null
    private var deleteItemId: String? = null

    private val deleteConfirmDialog by lazy {
        CommonDialog.WarnBuilder(this)
            .withTitle("删除邀请记录")
            .withInfo("您真的要删除邀请记录吗")
            .withNegativeListener(object : CommonDialog.ClickListener {
                // The negative button is what starts the request here, and the dialog closes
                // whether or not a target was stored.
                override fun onClick(commonDialog: CommonDialog) {
                    if (deletePosition != null && deleteItemId != null) {
                        loadingDialog.show()
                        mViewModel?.deleteInvite(deleteItemId!!, deletePosition!!)
                    }
                    commonDialog.dismiss()
                }
            })
            .create()
    }
    private var adapter: InviteManagerAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.server_activity_invite_manager
    }

    override fun initView() {
        toolbarTitle.text = "邀请管理"
        val rvInviteList = findViewById<RecyclerView>(R.id.rvInviteItem)
        rvInviteList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun getViewModel(): InviteManagerViewModel? {
        return ViewModelProvider(
            this,
            InviteManagerViewModelFactory(serverId, ServiceHub.instanceHolder.serverRepository)
        )[InviteManagerViewModel::class.java]
    }

    override fun observerData() {
        super.observerData()

        // Each emission replaces the adapter, so rows removed from the previous adapter's list are
        // not carried over when new data arrives.
        mViewModel?.invites?.observe(this) {
            adapter = InviteManagerAdapter(
                this@InviteManagerActivity,
                it.inviteList,
                { item, position ->
                    deletePosition = position
                    deleteItemId = item.inviteCode
                    deleteConfirmDialog.show()
                }
            )
            val rvInviteList = findViewById<RecyclerView>(R.id.rvInviteItem)
            rvInviteList.adapter = adapter
        }

        mViewModel?.deleteResult?.observe(this) {
            loadingDialog.dismiss()
            // -1 marks a failed deletion
            if (it != -1) {
                // The value is the position that was passed to deleteInvite, so for example 2
                // removes and animates out the third row.
                adapter?.removeItem(it)
                ToastUtils.showMessage("删除成功")
            }
        }
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener {
            finish()
        }
    }

    override fun unregisterEvent() {

    }

    override fun observerEvent() {

    }
}
