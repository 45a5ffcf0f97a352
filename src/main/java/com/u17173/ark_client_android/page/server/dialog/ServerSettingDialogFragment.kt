/*
 * Shows a bottom-sheet menu of actions for the server held in the activity-scoped ServerViewModel.
 * initDialog sizes and pins the window, initView fills the header and reveals rows from the
 * server's permission slugs, and registerEvent wires each row to a view-model call, a router, a
 * posted event or a navigation action. Most rows close the sheet after acting; the nickname and
 * leave rows first open a CommonDialog whose confirm listener calls back into the same view model.
 * Every read goes through viewModel.server, so a null server leaves the header blank and falls
 * back to empty ids.
 */
package com.u17173.ark_client_android.page.server.dialog

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.data.UserSession
import app.util.ToastUtils
import app.net.Analytics
import app.imagepreview.ImagePreviewer
import app.dialog.CommonDialog
import app.chat.events.ChannelSettingEvent
import app.chat.events.ServerHomepageEvent
import app.chat.events.ServerIdRefEvent
import app.ui.image.loadImage
import app.navigation.page.RemindSettingsRouter
import app.navigation.page.ReportRouter
import app.navigation.page.ServerSettingRoute
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.server.ServerViewModel
import kotlinx.android.synthetic.main.server_dialog_setting.*
import java.lang.ref.WeakReference

class ServerSettingDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
        fun create() = ServerSettingDialogFragment()
    }

    private val helper by lazy { ImagePreviewer() }

    /**
     * Scoped to the host activity, so this sheet reads the same server instance the server page
     * already loaded rather than fetching its own.
     */
    private val viewModel by activityViewModels<ServerViewModel>()

    override fun getLayoutId() = R.layout.server_dialog_setting

    override fun getTheme() = R.style.BottomDialog

    /**
     * No fragment-owned view model; all state comes from the activity-scoped viewModel above.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun initDialog() {
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // screen's lower edge.
        val params = dialog?.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes = params
    }

    override fun initView() {
        // With no icon URL the view shows a colour fill plus the server title as text; with one it
        // loads the image and clears the title so text does not overlay it.
        if (TextUtils.isEmpty(viewModel.server?.icon)) {
            ivIcon.setImageResource(R.color.server_icon_default_color)
            ivIcon.setTitle(viewModel.server?.title ?: "")
        } else {
            ivIcon.loadImage(viewModel.server?.icon)
            ivIcon.setTitle("")
        }
        tvTitle.text = viewModel.server?.title
        tvServerUserAlias.text = viewModel.server?.serverUserAlias
        // Rows are only ever switched to VISIBLE here, never hidden, so each row starts in
        // whatever state the layout gives it. Four different slugs reveal tvServerSetting, and
        // unknown slugs are ignored.
        viewModel.server?.permissions?.forEach { grantResult ->
            when (grantResult.slug) {
                "invite_manage" -> {
                    tvServerSetting.visibility = View.VISIBLE
                }
                "invite" -> {
                    tvInviteFriends.visibility = View.VISIBLE
                }
                "channel_manage" -> {
                    tvChannelSetting.visibility = View.VISIBLE
                }
                "role_manage" -> {
                    tvServerSetting.visibility = View.VISIBLE
                }
                "violation_manage" -> {
                    tvServerSetting.visibility = View.VISIBLE
                }
                "server_manage" -> {
                    tvServerSetting.visibility = View.VISIBLE
                }
            }
        }
        // The server's administrator cannot leave it
        if (viewModel.server?.serverAdministrator == UserSession.userId) {
            tvLeaveServer.visibility = View.GONE
        }
    }

    override fun observerEvent() = Unit

    override fun observerData() = Unit

    /**
     * Built once, on first access; if the fragment has no context at that moment the builder stays
     * null and the nickname row does nothing.
     */
    private val nicknameDialog by lazy {
        val builder = context?.let { CommonDialog.EditBuilder(it) }
        builder?.withTitle("修改群昵称")
        builder?.withInfo("该昵称仅在当前群组显示")
        builder?.withNegativeListener(object : CommonDialog.ClickListener {
            override fun onClick(commonDialog: CommonDialog) {
                // TextUtils.isEmpty is also true for null, so the !! below only runs on a
                // non-empty input; an empty input shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(commonDialog.input)) {
                    ToastUtils.showMessage("设置群昵称不能为空")
                    return
                }
                viewModel.updateServerAlias(commonDialog.input!!)
                commonDialog.hideKeyboard()
                commonDialog.dismiss()
            }
        })
        builder
    }

    /**
     * The info text set here captures the title at first access; the leave row's click resets it
     * each time.
     */
    private val leaveDialog by lazy {
        val builder = context?.let { CommonDialog.WarnBuilder(it) }
        builder?.withTitle("退出群组")
        builder?.withInfo("是否退出[${viewModel.server?.title}]")
        builder?.withNegativeListener(object : CommonDialog.ClickListener {
            override fun onClick(commonDialog: CommonDialog) {
                viewModel.leaveServer()
                commonDialog.dismiss()
            }
        })
        builder
    }

    override fun registerEvent() {
        ivIcon.setOnClickListener {
            if (TextUtils.isEmpty(viewModel.server?.icon)) return@setOnClickListener
            helper.previewPicture(WeakReference(requireContext()), viewModel.server?.title ?: "", viewModel.server?.icon ?: "")
        }
        tvTitle.setOnClickListener {
            f.m.a.a.b(ServerHomepageEvent::class.java).post(ServerHomepageEvent())
            dismiss()
        }
        // When there is no icon this replaces the preview listener set above, so tapping the blank
        // icon opens the homepage instead of doing nothing.
        if (TextUtils.isEmpty(viewModel.server?.icon)) ivIcon.setOnClickListener {
            f.m.a.a.b(ServerHomepageEvent::class.java).post(ServerHomepageEvent())
            dismiss()
        }
        tvServerHomepage.setOnClickListener {
            f.m.a.a.b(ServerHomepageEvent::class.java).post(ServerHomepageEvent())
            dismiss()
        }
        llModifyUsername.setOnClickListener {
            nicknameDialog?.withInputHint(viewModel.server?.serverUserAlias ?: "")
            // The CommonDialog is created and shown before this sheet is dismissed, so it outlives
            // the menu.
            nicknameDialog?.create()?.show()
            dismiss()
        }
        tvChannelRemind.setOnClickListener {
            RemindSettingsRouter.openServerRemindSettings(viewModel.server?.id ?: "")
            dismiss()
        }
        tvInviteFriends.setOnClickListener {
            // An empty id stops the click before any tracking or navigation happens.
            if (TextUtils.isEmpty(viewModel.server?.id)) return@setOnClickListener
            Analytics.trackEventWithLabel("channel_share_server", "点击分享群组", mapOf("serverId" to (viewModel.server?.id ?: "")))
            // the action takes this menu off the back stack (a dismiss would pop the share sheet opened over it)
            findNavController().navigate(R.id.actionServerSettingToShare)
        }
        tvLeaveServer.setOnClickListener {
            // Refreshes the info so it shows the current server title rather than the one captured
            // when leaveDialog was first built.
            leaveDialog?.withInfo("是否退出[${(viewModel.server?.title)}]")
            leaveDialog?.create()?.show()
            dismiss()
        }
        tvChannelSetting.setOnClickListener {
            // The event is posted only when the server and its id exist, but the sheet is
            // dismissed either way.
            viewModel.server?.apply {
                id?.run {
                    f.m.a.a.b(ChannelSettingEvent::class.java).post(ChannelSettingEvent())
                }
            }
            dismiss()
        }
        tvServerMarkRead.setOnClickListener {
            // Unlike most rows, the sheet stays open when there is no server id.
            viewModel.server?.id?.let {
                f.m.a.a.b(ServerIdRefEvent::class.java).post(ServerIdRefEvent(it))
                dismiss()
            }
        }
        tvServerSetting.setOnClickListener {
            // A missing id or title is passed on as an empty string instead of skipping
            // navigation.
            ServerSettingRoute.navigate(viewModel.server?.id ?: "", viewModel.server?.title ?: "")
            dismiss()
        }
        tvReportServer.setOnClickListener {
            ReportRouter.openReportServer(viewModel.server?.id ?: "")
            dismiss()
        }
    }

    /**
     * Event hooks and observers are no-ops, since registerEvent only attaches view listeners.
     */
    override fun unregisterEvent() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
