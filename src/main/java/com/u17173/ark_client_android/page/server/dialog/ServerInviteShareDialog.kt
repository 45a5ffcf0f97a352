/*
 * Shows a bottom-anchored share sheet for the current server and turns each button tap into one
 * action: a social share through ShareHelper, opening the poster invite page, or copying an invite
 * message to the clipboard. The server comes from the activity's ServerViewModel, reached through
 * the two provider classes, so the dialog reads the same server the host screen holds. Poster and
 * link taps also log an analytics event with the server id, and every button closes the dialog
 * after acting.
 */
package com.u17173.ark_client_android.page.server.dialog

import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import app.data.UserSession
import app.navigation.page.ServerInviteRouter
import app.net.Analytics
import app.net.ImageUrls
import app.share.ShareHelper
import app.util.ClipboardUtils as ClipboardUtil
import app.util.ToastUtils
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_data.vm.ServerVm
import com.umeng.socialize.bean.SHARE_MEDIA
import java.lang.ref.WeakReference

class ServerInviteShareDialog : BaseDialogFragment<BaseViewModel>() {
    // Shares the activity-scoped ServerViewModel
    private val serverViewModelLazy = createViewModelLazy(
            ServerViewModel::class,
            ViewModelStoreProvider(this),
            ViewModelFactoryProvider(this)
    )
    private val serverViewModel: ServerViewModel by serverViewModelLazy
    /**
     * Read on first access and then cached, so a server set on the view model after that read is
     * not seen here; a null server gives an empty id and invite code below.
     */
    private val serverVmLazy = lazy { serverViewModel.server }
    private val serverVm: ServerVm? by serverVmLazy


    override fun getLayoutId() = R.layout.server_layout_invite_share

    override fun initView() {
    }

    override fun registerEvent() {
        // Each share button maps to one SHARE_MEDIA target: WeChat chat, WeChat moments, QQ, QZone
        // and Sina Weibo.
        requireView().findViewById<TextView>(R.id.tvWx).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.WEIXIN)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvPy).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvQQ).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.QQ)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvQZone).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.QZONE)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvWB).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.SINA)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvBill).setOnClickListener {
            Analytics.trackEventWithLabel(
                    "channel_click_share_image_button",
                    "点击分享海报",
                    mapOf("serverId" to (serverVm?.id ?: ""))
            )

            ServerInviteRouter.openServerInvite(serverVm?.id ?: "")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvCopyLink).setOnClickListener {
            Analytics.trackEventWithLabel(
                    "channel_click_link",
                    "复制分享链接",
                    mapOf("serverId" to (serverVm?.id ?: ""))
            )

            copyInviteText()
            dismiss()
        }
    }

    /**
     * The message joins the signed-in username, the server title and a link built from the invite
     * code; a null username or title is written as the text null by the string template.
     */
    fun copyInviteText() {
        ClipboardUtil.get().copy(
                "${UserSession.instance.getUser()?.username}邀请你加入${serverVm?.title}群组: ${ImageUrls.buildInviteLink(serverVm?.inviteCode ?: "")}"
        )
        ToastUtils.showMessage("复制邀请链接成功")
    }

    fun shareToPlatform(shareMedia: SHARE_MEDIA) {
        // The activity is wrapped in a WeakReference, so the share call holds no strong reference
        // to it.
        ShareHelper.shareGroup(WeakReference(requireActivity()), serverVm, shareMedia)
        dismiss()
    }


    override fun observerData() {
    }

    override fun unregisterEvent() {
    }

    /**
     * No view model of its own; all data comes from the shared serverViewModel.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun getTheme(): Int {
        return R.style.BottomDialog
    }


    override fun observerEvent() {
    }

    override fun initDialog() {
        // Sets full width and a 232dp height converted to pixels, pins the window to the bottom,
        // and writes the attributes back so they take effect; nothing changes if the dialog has no
        // window.
        var lp: WindowManager.LayoutParams? = dialog?.window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = ScreenUtil.dp2px(232F) // 高度为232dp
        getDialog()?.window?.setGravity(Gravity.BOTTOM)
        getDialog()?.window?.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
