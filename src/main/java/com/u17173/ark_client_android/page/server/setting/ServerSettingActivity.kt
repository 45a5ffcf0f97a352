/*
 * Shows a server's settings screen. The view model loads the server and its permissions, and one
 * observer on serverLiveData fills in the icon, name, tag, intro, the permission-gated management
 * entries and the owner-only delete button. The same LiveData is overwritten by ServerVmHolder
 * events from the message bus, so edits made elsewhere re-run that observer. Click handlers read
 * the latest serverLiveData value to open the edit, manage, role, user and invite pages. Deleting
 * goes through a name-confirmation dialog, a loading dialog and finishedLiveData, which on success
 * broadcasts a ServerIdPayload and closes the screen.
 */
package com.u17173.ark_client_android.page.server.setting

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.textview.ImageTextView
import com.u17173.ark_data.vm.PermissionVm
import com.u17173.ark_data.vm.ServerVm

import app.bus.EventBus as MessageBus
import app.util.ToastUtils
import app.data.ServiceHub
import app.data.UserSession
import app.channel.mapper.ServerMapper
import app.dialog.CommonDialog
import app.chat.events.ServerIdPayload
import app.chat.events.ServerVmHolder
import app.ui.image.loadImage
import app.navigation.page.RoleManagerRouter
import app.navigation.page.ServerEditRoute
import app.navigation.page.ServerInviteManagerRoute
import app.navigation.page.ServerManagerRouter
import app.navigation.page.ServerUserManagerRoute

@Route(path = "/page/server/setting")
class ServerSettingActivity : BaseStateActivity<ServerSettingViewModel>() {

    /**
     * Read lazily on first use, which happens in getViewModel. A missing extra becomes an empty
     * string, which is then used for loading, deleting, the edit and manager routes and the
     * dissolve event.
     */
    private val serverId by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }

    private val serverTitle by lazy {
        intent?.getStringExtra("server_title_params") ?: ""
    }

    /**
     * ViewModelProvider keeps one instance per activity scope, so the factory only builds a new
     * view model when none exists yet.
     */
    override fun getViewModel(): ServerSettingViewModel {
        return ViewModelProvider(this, ServerSettingViewModelFactory(
                serverId,
                ServiceHub.instanceHolder.serverRepository
        )).get(ServerSettingViewModel::class.java)
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_setting
    }

    override fun observerEvent() {
        //更新serverVm
        MessageBus.get(ServerVmHolder::class.java)
                .observe(this) {
                    // Setting value re-runs the serverLiveData observer in observerData, which
                    // redraws the whole screen from the new ServerVm.
                    mViewModel?.serverLiveData?.value = it.serverVm
                }
    }

    /**
     * Entries are only ever switched to visible here. Each recognised slug reveals its entry,
     * unknown slugs are ignored, and a repeated slug just repeats the assignment. For example,
     * slugs role_manage and invite_manage reveal the role and invite entries and leave the others
     * as they were.
     */
    private fun showManagementEntries(permissions: ArrayList<PermissionVm>) {
        permissions.forEach {
            when (it.slug) {
                "server_manage" -> {
                    findViewById<View>(R.id.serverIntroductionManager).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvServerManager).visibility = View.VISIBLE
                }
                "role_manage" -> {
                    findViewById<TextView>(R.id.tvRoleManager).visibility = View.VISIBLE
                }
                "violation_manage" -> {
                    findViewById<TextView>(R.id.tvServerUserManager).visibility = View.VISIBLE
                }
                "invite_manage" -> {
                    findViewById<TextView>(R.id.tvInviteManager).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.apply {
            serverLiveData.observe(this@ServerSettingActivity, Observer<ServerVm> {
                if (it != null) {
                    // With no icon URL, the view falls back to a solid colour and shows the server
                    // title as text. With a URL, it loads the image and clears the text.
                    if (TextUtils.isEmpty(it.icon)) {
                        findViewById<ImageTextView>(R.id.ivIcon).apply {
                            setImageResource(R.color.server_icon_default_color)
                            setTitle(it.title ?: "")
                        }
                    } else {
                        findViewById<ImageTextView>(R.id.ivIcon).apply {
                            loadImage(it.icon)
                            setTitle("")
                        }
                    }
                    //展示管理入口
                    it.permissions?.run { showManagementEntries(this) }
                    findViewById<TextView>(R.id.tvServerName).text = it.title
                    // Refreshed on every update because the delete dialog compares the typed name
                    // against this value.
                    currentTitle = it.title ?: ""
                    findViewById<TextView>(R.id.tvTag).text = it.tagTitle
                    findViewById<TextView>(R.id.tvServerInfo).text = if (TextUtils.isEmpty(it.intro))
                        getString(R.string.server_default_info) else it.intro
                    // Only the server administrator gets the delete button; this branch only shows
                    // it and never hides it.
                    if (it.serverAdministrator == UserSession.getUserId()) {
                        findViewById<QMUIRoundButton>(R.id.btDelete).visibility = View.VISIBLE
                    }
                }
            })
            finishedLiveData.observe(this@ServerSettingActivity, Observer<Boolean> {
                // The loading dialog shown before deleteServer is dismissed on both outcomes. On
                // false nothing else happens, so the user stays on the screen and can try again.
                tipDialog.dismiss()
                if (it) {
                    //通知群组已解散
                    MessageBus.get(ServerIdPayload::class.java).post(ServerIdPayload(serverId))
                    ToastUtils.showMessage("解散群组成功")
                    finish()
                }
            })
        }
    }

    override fun registerEvent() {
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "群组设置"
        //头像和介绍管理
        findViewById<View>(R.id.serverIntroductionManager).setOnClickListener {
            // Before the server has loaded, value is null and the tap does nothing. Otherwise the
            // route gets the icon and tag, with empty-string fallbacks, plus the result of
            // ServerMapper.toPostServer.
            mViewModel?.serverLiveData?.value?.apply {
                ServerEditRoute.navigate(serverId,
                        this.icon ?: "",
                        this.tagTitle ?: "",
                        ServerMapper.toPostServer(this)
                )
            }
        }
        findViewById<TextView>(R.id.tvServerManager).setOnClickListener {
            mViewModel?.serverLiveData?.value?.apply {
                this.run {
                    // Missing default channel titles become empty strings, and a missing
                    // validation becomes the type "none".
                    ServerManagerRouter.openServerManager(
                            serverId,
                            ServerMapper.toPostServer(this),
                            this.defaultChannelTitle ?: "",
                            this.defaultReachedChannelTitle ?: "",
                            this.serverValidationVm?.type ?: "none"
                    )

                }
            }
        }
        //角色管理
        findViewById<TextView>(R.id.tvRoleManager).setOnClickListener {
            // Unlike the two entries above, these routes fire even before data loads. They pass an
            // empty id taken from serverLiveData rather than the intent's serverId.
            RoleManagerRouter.openRoleManager(mViewModel?.serverLiveData?.value?.id ?: "")
        }
        //用户管理
        findViewById<TextView>(R.id.tvServerUserManager).setOnClickListener {
            ServerUserManagerRoute.navigate(
                    mViewModel?.serverLiveData?.value?.id ?: "",
                    mViewModel?.serverLiveData?.value?.serverAdministrator ?: ""
            )
        }
        //邀请管理
        findViewById<TextView>(R.id.tvInviteManager).setOnClickListener {
            ServerInviteManagerRoute.navigate(
                    mViewModel?.serverLiveData?.value?.id ?: "")
        }

        // The dialog below is built lazily on the first tap, after the server has been shown.
        findViewById<QMUIRoundButton>(R.id.btDelete).setOnClickListener {
            deleteDialog.show()
        }
    }

    /**
     * Built on first show and reused for every delete attempt.
     */
    private val tipDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在提交中")
                .create(true)
    }

    /**
     * Starts empty and is filled from each loaded ServerVm; a null title also stores an empty
     * string.
     */
    private var currentTitle = ""

    override fun unregisterEvent() {

    }

    /**
     * The info line interpolates currentTitle only once, when this lazy dialog is first created,
     * whereas the listener reads currentTitle anew on every tap. The comparison is exact and
     * case-sensitive, so a title "Team" needs the input "Team".
     */
    private val deleteDialog: CommonDialog by lazy {
        CommonDialog.EditBuilder(this)
                .withTitle("解散群组")
                .withInputText("请输入群组名称，防止误删")
                .withInfo("是否要解散群组[$currentTitle]")
                .withNegativeListener {
                    //需要判断输入的值和当前服务器名称是否相同，相同才可以调用删除
                    if (it.input == currentTitle) {
                        // Deletion only runs when the input exactly matches the currently displayed
                        // title. Otherwise a toast is shown and the dialog stays open.
                        tipDialog.show()
                        mViewModel?.deleteServer(it.input ?: "")
                        it.hideKeyboard()
                        it.dismiss()
                    } else {
                        ToastUtils.showMessage("输入文本和当前群组名不一致，无法删除")
                    }
                }.create()
    }
}
