/*
 * Shows a user's profile opened from a private chat. The activity reads user_id from its intent,
 * builds PrivateUserInfoViewModel through the factory with that id, and fills in the avatar, the
 * name with a gender icon, the ID, district, intro and shared servers whenever serverUserInfo
 * emits. Avatar and report taps read the last loaded value, so they do nothing until data has
 * arrived. Scrolling adds up an offset that switches the toolbar between a transparent style and a
 * white style.
 */
package com.u17173.ark_client_android.page.user.info.privatechat

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.compoent.scroll.MyNestedScrollView
import com.u17173.ark_client_android.page.user.info.server.CommonServersAdapter
import com.u17173.ark_data.model.CommonServer
import com.u17173.ark_data.model.ServerUserInfo
import app.data.ServiceHub
import app.data.UserSession
import app.imagepreview.ImagePreviewer
import app.navigation.page.ReportRouter
import app.net.ImageUrls
import app.ui.image.loadAvatar
import kotlinx.android.synthetic.main.user_activity_private_info.*
import java.lang.ref.WeakReference

/**
 * 私聊用户详情页
 */
@Route(path = "/page/privatechat/user/info")
class PrivateUserInfoActivity : BaseStateActivity<PrivateUserInfoViewModel>() {

    /**
     * Running vertical scroll distance in pixels, summed from per-event deltas rather than read
     * from the view.
     */
    var scrollOffset = 0
    /**
     * Falls back to an empty id when the intent has no user_id extra; lazy reading means the
     * intent is only touched on first use.
     */
    private val userId by lazy { intent?.getStringExtra("user_id") ?: "" }
    private val chatService by lazy { ImagePreviewer() }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_private_info
    }

    override fun initView() {
    }

    override fun getViewModel(): PrivateUserInfoViewModel? {
        // The factory passes userId into the view model; ViewModelProvider only calls it when no
        // instance is stored for this activity yet, so later calls return the same model.
        return ViewModelProvider(this,
            PrivateChatUserInfoViewModelFactory(
                ServiceHub.getInstance().userRepository,
                userId
            )
        ).get(PrivateUserInfoViewModel::class.java)
    }

    private fun showCommonServers(userId: String, commonServers: List<CommonServer>?) {
        // A null or empty list hides the whole shared-server block.
        if (commonServers.isNullOrEmpty()) {
            llCommonServers.visibility = View.GONE
        } else {

            // On your own profile the list is labelled as joined groups, otherwise as groups in
            // common; both labels show the count.
            if (UserSession.isCurrentUser(userId)) {
                tvCommonServersLabel.text = "我加入的群 ${commonServers.size}"
            } else {
                tvCommonServersLabel.text = "共同的群 ${commonServers.size}"
            }

            llCommonServers.visibility = View.VISIBLE
            rvCommonServer.adapter = CommonServersAdapter(this, commonServers.toMutableList())
            // Five columns, matching the span count given to the spacing decoration.
            rvCommonServer.layoutManager = GridLayoutManager(this, 5)
            rvCommonServer.addItemDecoration(GridSpacingItemDecoration(5, 0, 16))
        }
    }

    override fun observerEvent() {
    }

    override fun observerData() {
        super.observerData()

        mViewModel
            ?.serverUserInfo
            ?.observe(this, Observer<ServerUserInfo> { detail ->
                if (detail != null) {
                    // Your own profile hides the report icon; nothing here shows it again
                    // afterwards.
                    if (UserSession.isCurrentUser(detail.id)) {
                        tvReportUser.visibility = View.GONE
                    }

                    // 头像
                    ivAvatar.loadAvatar(ImageUrls.appendSlimSuffix(detail.avatar))

                    // 昵称
                    tvUsername.text = detail.username

                    // 用户id
                    tvUserId.text = "ID:${detail.id}"

                    // 地址
                    tvAddress.text = if (TextUtils.isEmpty(detail.districtLabel)) "神秘地区" else detail.districtLabel

                    // 签名
                    tvIntro.text = if (TextUtils.isEmpty(detail.summary)) "沉迷群聊，还没写好签名..." else detail.summary

                    // Both indices start at the name's end; only male and female append spaces and
                    // pick an icon, so any other gender leaves drawable null and the name
                    // unchanged.
                    var username = detail.username.toString()
                    var startIndex = username.length
                    var endIndex = username.length
                    var drawable: Drawable? = null
                    when (detail.gender) {
                        "male" -> {
                            username += "      "
                            endIndex = username.length
                            drawable = ResourcesUtil.getDrawable(R.drawable.user_male)
                        }
                        "female" -> {
                            username += "      "
                            endIndex = username.length
                            drawable = ResourcesUtil.getDrawable(R.drawable.user_female)
                        }
                    }

                    val spanText = SpannableString(username)
                    // ImageSpan
                    if (drawable != null) {
                        // ImageSpan sizes the icon from its bounds; the intrinsic size keeps the
                        // drawable's own dimensions.
                        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                        // The icon replaces the last four of the six added spaces and leaves two
                        // as a gap: for "Tom" the text becomes length 9 and the span runs from 5
                        // to 9.
                        spanText.setSpan(imageSpan, startIndex + 2, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    // Replaces the plain username set above with the version that carries the
                    // icon.
                    tvUsername.text = spanText

                    // 显示共同服务器
                    showCommonServers(userId, detail.servers)

                    // 是否显示发送聊天按钮
                    this.btPrivateChat.visibility = if (UserSession.isCurrentUser(userId)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            })
    }

    override fun registerEvent() {
        tvReportUser.setOnClickListener {
            // Uses the loaded profile's id rather than the intent extra; before data arrives the
            // tap does nothing.
            mViewModel?.serverUserInfo?.value?.id?.let {
                ReportRouter.openReportUser(it)
            }
        }

        toolbarLeftIcon.setOnClickListener {
            finish()
        }

        ivAvatar.setOnClickListener {
            mViewModel?.let { viewModel ->
                viewModel.serverUserInfo.value?.let {
                    // The activity is passed inside a WeakReference, so that reference alone does
                    // not keep it alive; a null avatar becomes an empty string.
                    chatService.previewPicture(WeakReference(this), "${it.username}的头像", it.avatar.orEmpty())
                }
            }
        }
        svServerInfo.scrollChangedListener = object : MyNestedScrollView.ScrollChangedListener {
            override fun onScrolled(scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
                // Adds this event's vertical delta; for example, a scroll from 300 to 340 adds 40.
                scrollOffset += (scrollY - oldY)
                // Below 200dp, converted to pixels, the toolbar is transparent with light icons,
                // and from there on it is white with dark icons; the resources are set again on
                // every event, not only when the threshold is crossed.
                if (scrollOffset < ScreenUtil.dp2px(200f)) {
                    toolbar.setBackgroundResource(R.color.picture_color_transparent)
                    toolbarLeftIcon.setImageResource(R.drawable.base_white_arrow_back)
                    tvReportUser.setImageResource(R.drawable.server_user_report)
                } else {
                    toolbar.setBackgroundResource(R.color.white)
                    toolbarLeftIcon.setImageResource(R.drawable.black_array_back)
                    tvReportUser.setImageResource(R.drawable.black_server_user_report)
                }
            }
        }
    }

    override fun unregisterEvent() {
    }
}
