/*
 * Shows an invite poster for one server, whose id comes from the launching intent, and lets the
 * user share or save it as an image. The view model is built with that id, and observerData
 * listens to its shareInfo so that bindInviteInfo fills in the title, intro, code, inviter name,
 * icon and QR image. Each share button hands the poster view rlInviteShareBill to shareBill inside
 * the storage-permission helper. shareBill captures the view once and keeps it in shareBitmap, so
 * later shares reuse that image, and so does saving if a share happened first. onActivityResult
 * forwards results to the share SDK.
 */
package com.u17173.ark_client_android.page.server.invite

import android.content.Intent
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ServerVm
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import app.data.ServiceHub
import app.data.UserSession
import app.net.ErrorReporter
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.share.ShareHelper
import app.ui.image.loadAvatar
import app.ui.image.loadImage
import app.util.FileUtils
import app.util.ToastUtils
import app.util.ViewBitmapUtils
import kotlinx.android.synthetic.main.server_activity_invite.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * 分享界面
 */
@Route(path = "/page/server/invite")
class InviteActivity : BaseStateActivity<InviteViewModel>() {

    /**
     * Falls back to an empty string when the extra is missing. Being lazy, it is first read from
     * getViewModel, after the intent is available.
     */
    private val serverId: String by lazy { intent?.getStringExtra("server_id_param") ?: "" }

    /**
     * Set only by shareBill. Once set it is never cleared or recaptured, so every later share and
     * save uses this first capture.
     */
    private var shareBitmap: Bitmap? = null

    /**
     * Builds a new view model for the server id, passing the repository from ServiceHub as its
     * ServerApi.
     */
    override fun getViewModel(): InviteViewModel? {
        return InviteViewModel(
            ServiceHub.instanceHolder.serverRepository, serverId
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_invite
    }

    override fun initView() {

    }

    override fun observerData() {
        super.observerData()
        mViewModel?.apply {
            // Runs on the main thread for each value the view model posts, including reloads after
            // a retry.
            shareInfo.observe(this@InviteActivity, Observer {
                bindInviteInfo(it.serverVm, it.inviteCode, it.qrBitmap)
            })
        }
    }

    override fun observerEvent() {

    }

    override fun registerEvent() {
        ivWxShare.setOnClickListener {
            // The share call is passed as the block given to requestStoragePermissionFromActivity,
            // because sharing works from a bitmap of the poster view.
            requestStoragePermissionFromActivity {
                shareBill(SHARE_MEDIA.WEIXIN, rlInviteShareBill)
            }
        }

        ivPyShare.setOnClickListener {
            requestStoragePermissionFromActivity {
                shareBill(SHARE_MEDIA.WEIXIN_CIRCLE, rlInviteShareBill)
            }
        }

        ivQQShare.setOnClickListener {
            requestStoragePermissionFromActivity {
                shareBill(SHARE_MEDIA.QQ, rlInviteShareBill)
            }
        }

        ivQZoneShare.setOnClickListener {
            requestStoragePermissionFromActivity {
                shareBill(SHARE_MEDIA.QZONE, rlInviteShareBill)
            }
        }

        ivWbShare.setOnClickListener {
            requestStoragePermissionFromActivity {
                shareBill(SHARE_MEDIA.SINA, rlInviteShareBill)
            }
        }

        // An alpha of exactly 0 counts as hidden, and the bar slides back to offset 0 and fades in
        // over 500 ms. Any other alpha, including one partway through a fade, counts as shown, so
        // the bar moves down 110 dp and fades out.
        rlInviteShareBill.setOnClickListener {
            if (llShareChannel.alpha == 0f) {
                llShareChannel.animate().translationY(ScreenUtil.dp2px(0f).toFloat()).alpha(1f).setDuration(500)
                    .start()
            } else {
                llShareChannel.animate()
                    .translationY(ScreenUtil.dp2px(110f).toFloat())
                    .alpha(0f).setDuration(500)
                    .start()
            }
        }

        ivSaveBill.setOnClickListener {
            requestStoragePermissionFromActivity {
                saveShareBill(rlInviteShareBill)
            }
        }

        closeView.setOnClickListener {
            finish()
        }
    }

    private fun saveShareBill(view: View) {
        lifecycleScope.launch {
            // A freshly captured bitmap is not stored in shareBitmap, so each save made before any
            // share captures the view again.
            val bitmap = shareBitmap ?: ViewBitmapUtils.captureView(view)
            // The file write runs on the IO dispatcher. Any exception is reported and turned into
            // false, so a failed save shows no toast.
            val saved = withContext(Dispatchers.IO) {
                try {
                    FileUtils.saveBitmap(this@InviteActivity, bitmap)
                    true
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    false
                }
            }
            if (saved) {
                ToastUtils.showMessage("保存海报成功")
            }
        }
    }

    override fun unregisterEvent() {

    }

    private fun shareBill(shareMedia: SHARE_MEDIA, view: View) {
        // Captures on the first share only. The result is cached so that later channels send the
        // same image.
        val bitmap = shareBitmap ?: ViewBitmapUtils.captureView(view)
        shareBitmap = bitmap
        ShareHelper.shareImage(WeakReference(this@InviteActivity), bitmap, shareMedia)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results from screens the share SDK opened back to it, after the base class has
        // handled them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    // 绑定基本信息
    private fun bindInviteInfo(serverVm: ServerVm, inviteCode: String, qrCodeBitmap: Bitmap?) {
        tvTitle.text = serverVm.title
        // 频道简介-----------------------------------------------------Begin
        if (!TextUtils.isEmpty(serverVm.intro)) {
            tvInfo.text = serverVm.intro
        } else {
            tvInfo.text = getString(R.string.server_share_default_intro)
        }

        tvSignal.text = if (!TextUtils.isEmpty(serverVm.secretCode)) serverVm.secretCode else inviteCode

        // If there is no logged-in user, this whole block is skipped, and the nickname line and
        // avatar are left unchanged.
        UserSession.instance.getUser()?.apply {
            // Names longer than 16 characters are cut to 16 and get "..." appended. Only a local
            // copy is shortened.
            val displayName = if ((username?.length ?: 0) > 16) {
                "${username?.substring(0, 16)}..."
            } else {
                username
            }

            // The text starts with displayName, so the span offsets below line up with the name.
            val welcomeContent = "$displayName 邀请你加入:"
            signalView.background = if (TextUtils.isEmpty(serverVm.secretCode)) {
                ResourcesUtil.getDrawable(R.drawable.invite_signal_flag_code)
            } else {
                ResourcesUtil.getDrawable(R.drawable.invite_signal_flag_sceret)
            }

            // 昵称
            val spannableString = SpannableString(welcomeContent).apply {
                // For a 5-character name, characters 0 to 5 get text_1 colour and 5 to the end ("
                // 邀请你加入:") get text_3. A 20-character name becomes 19 characters (16 plus "..."),
                // so the split falls at 19.
                setSpan(ForegroundColorSpan(ResourcesUtil.getColor(R.color.base_text_1_color)), 0, displayName?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(ResourcesUtil.getColor(R.color.base_text_3_color)), displayName?.length ?: 0, welcomeContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvNickname.text = spannableString
            ivAvatar.loadAvatar(avatar)
        }

        // 频道icon
        if (TextUtils.isEmpty(serverVm.icon)) {
            ivIcon.setImageResource(R.color.server_icon_default_color)
            ivIcon.setTitle(serverVm.title ?: "")
        } else {
            ivIcon.loadImage(serverVm.icon)
            ivIcon.setTitle("")
        }

        // 二维码-----------------------------------------------------Begin
        qrCodeBitmap?.apply {
            ivQRCode.setImageBitmap(this)
        }

    }
}
