/*
 * Shows one server member's profile page. The server, owner and user ids come from the launching
 * intent, and a view model is built from the server and user ids. The page is then filled each
 * time that view model's userInfo LiveData emits: text fields, online dot, role chips, server
 * nickname, mini-app links and common servers. The large username gets trailing image spans for
 * the gender and owner badges. Scroll events fade the toolbar toward white and swap its icons,
 * while clicks open the avatar preview, the report page or a private chat.
 */
package com.u17173.ark_client_android.page.user.info.server

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.flexbox.FlexboxLayoutManager
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemTopDecoration
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.compoent.scroll.MyNestedScrollView
import com.u17173.ark_client_android.page.server.setting.user.ServerSettingUserRoleAdapter
import com.u17173.ark_data.model.CommonServer
import com.u17173.ark_data.model.ServerUserInfo

import app.util.ColorUtils
import app.data.UserSession
import app.data.ServiceHub
import app.imagepreview.ImagePreviewer
import app.net.ImageUrls
import app.chat.events.ChatMarker as ChatSignalC
import app.ui.image.loadAvatar
import app.navigation.page.ChatRouter
import app.navigation.page.ReportRouter
import app.bus.EventBus

import kotlinx.android.synthetic.main.user_activity_server_info.*

import java.lang.ref.WeakReference

@Route(path = "/page/server/user/info")
class ServerUserInfoActivity : BaseStateActivity<ServerUserInfoViewModel>() {

    /**
     * Running total of scroll deltas, not read back from the scroll view; the toolbar fade divides
     * it by 240 px.
     */
    private var scrollY = 0
    private val shareHelper by lazy { ImagePreviewer() }

    /**
     * Each missing extra falls back to an empty string, so the lazy values are never null.
     */
    private val serverId by lazy { intent?.getStringExtra("server_id") ?: "" }
    /**
     * Compared with the loaded user's id to decide whether the owner badge is appended to the
     * name.
     */
    private val ownerId by lazy { intent?.getStringExtra("owner_id") ?: "" }
    private val userId by lazy { intent?.getStringExtra("user_id") ?: "" }
    /**
     * When true, the private chat button stays hidden regardless of who is shown.
     */
    private val fromPrivateChat by lazy { intent?.getBooleanExtra("fromPrivateChat", false)?:false }

    private val roleAdapter by lazy { ServerSettingUserRoleAdapter(this, arrayListOf()) }
    //头像url
    private var avatarUrl = ""
    private val minAppAdapter by lazy { MinAppLinkAdapter(this) }

    override fun getLayoutId(): Int = R.layout.user_activity_server_info

    override fun initView() {
        // The adapter is attached once here; showMinApps only pushes new data into it later.
        rvMinApp.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvMinApp.addItemDecoration(CommonItemTopDecoration(15, 8))
        rvMinApp.adapter = minAppAdapter
    }

    override fun observerEvent() {

    }

    override fun observerData() {
        super.observerData()
        // Runs on every emission; a null value is skipped by the safe-call apply, leaving the
        // views as they were.
        mViewModel?.userInfo?.observe(this, Observer { info ->
            info?.apply {
                // 若是当前用户信息，则不展示图标
                if (UserSession.isCurrentUser(info.id)) {
                    tvReportUser.visibility = View.GONE
                }

                ivAvatar.loadAvatar(ImageUrls.appendSlimSuffix(info.avatar))
                tvSmaleUsername.text = info.username
                // Plain text for now; it is replaced by the badge-decorated SpannableString
                // further down.
                tvUsername.text = info.username
                tvUserId.text = info.id.toString()
                tvAddress.text = if (TextUtils.isEmpty(info.districtLabel)) {
                    getString(R.string.empty_user_address)
                } else {
                    info.districtLabel
                }
                tvIntro.text = if (TextUtils.isEmpty(info.summary)) {
                    getString(R.string.empty_user_summary)
                } else {
                    info.summary
                }

                // 身份组数据
                rvServerRole.layoutManager = FlexboxLayoutManager(this@ServerUserInfoActivity)
                rvServerRole.adapter = roleAdapter

                // 在线状态
                ivOnlineState.setBackgroundResource(
                    if (info.isOnline) {
                        R.drawable.server_member_online
                    } else {
                        R.drawable.server_member_offline
                    }
                )

                // The three offsets start at the name length and only move when padding is
                // appended, so each span range is computed from where its padding begins.
                var searchText = info.username.toString()
                var contentStart = searchText.length
                var contentEnd = searchText.length
                var contentEndPlus = searchText.length

                // 成员设置
                var drawableGender: Drawable? = null
                var drawableOwner: Drawable? = null

                // Only "male" or "female" add six spaces of padding and an icon; any other value,
                // including null, leaves contentEnd at the name length.
                when (info.gender) {
                    "male" -> {
                        searchText += "      "
                        contentEnd = searchText.length
                        drawableGender = ResourcesUtil.getDrawable(R.drawable.user_male)
                    }
                    "female" -> {
                        searchText += "      "
                        contentEnd = searchText.length
                        drawableGender = ResourcesUtil.getDrawable(R.drawable.user_female)
                    }
                }

                // Example for name "Ann", male and owner: gender padding makes length 9
                // (contentEnd 9) and owner padding makes 15 (contentEndPlus 15).
                if (TextUtils.equals(ownerId, info.id)) {
                    searchText += "      "
                    contentEndPlus = searchText.length
                    drawableOwner = ResourcesUtil.getDrawable(R.drawable.server_onwer_flag)
                }

                val spannableStr = SpannableString(searchText)
                avatarUrl = info.avatar?:""
                if (drawableGender != null) {
                    // ImageSpan measures and draws using the drawable's bounds, so they are set to
                    // its intrinsic size first.
                    drawableGender!!.setBounds(
                        0,
                        0,
                        drawableGender!!.intrinsicWidth,
                        drawableGender!!.intrinsicHeight
                    ) // 设置边界
                    val imageSpan = ImageSpan(drawableGender, ImageSpan.ALIGN_BASELINE)
                    // Skipping two characters leaves a visible gap after the name: for "Ann" the
                    // gender icon spans [5, 9), over four of the six spaces.
                    contentStart += 2
                    spannableStr.setSpan(imageSpan, contentStart, contentEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                if (drawableOwner != null) {
                    drawableOwner!!.setBounds(
                        0,
                        0,
                        drawableOwner!!.intrinsicWidth,
                        drawableOwner!!.intrinsicHeight
                    )
                    val imageSpan = ImageSpan(drawableOwner, ImageSpan.ALIGN_BASELINE)
                    // Again two spaces of gap: for "Ann" with gender the owner icon spans [11,
                    // 15). Without a gender badge, contentEnd is still 3, so the span becomes [5,
                    // 9).
                    contentEnd += 2
                    spannableStr.setSpan(
                        imageSpan, contentEnd,
                        contentEndPlus, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                tvUsername.text = spannableStr
                val roles = info.roles
                // A null or empty role list hides the whole role section instead of showing an
                // empty list.
                if (roles == null || roles.isEmpty()) {
                    llServerRole.visibility = View.GONE
                } else {
                    llServerRole.visibility = View.VISIBLE
                    roleAdapter.updateRoles(roles)
                }

                // 成员昵称
                if (!TextUtils.isEmpty(info.alias)) {
                    llServerNickname.visibility = View.VISIBLE
                    tvServerNickname.text = info.alias
                } else {
                    llServerNickname.visibility = View.GONE
                }

                // Shown only when viewing someone other than the signed-in user and the page was
                // not opened from a private chat.
                btPrivateChat.visibility = if (!UserSession.isCurrentUser(userId) && !fromPrivateChat) View.VISIBLE else View.GONE


                showMinApps(info.reviewStatusSections)
                showCommonServers(userId, info.servers)
            }
        })
    }

    override fun registerEvent() {
        svServerInfo.scrollChangedListener = (object : MyNestedScrollView.ScrollChangedListener {
            override fun onScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Scale is the accumulated offset over 240 clamped to [0, 1]; scrolling 120 px
                // gives 0.5, so the toolbar is half-opaque.
                this@ServerUserInfoActivity.scrollY += (scrollY - oldScrollY)
                val scale = (this@ServerUserInfoActivity.scrollY / 240f).let {
                    when {
                        it < 0 -> 0f
                        it > 1 -> 1f
                        else -> it
                    }
                }
                // -0x1 is the int form of opaque white (0xFFFFFFFF), which ColorUtils.withAlpha
                // combines with the computed scale.
                val alphaColor = ColorUtils.withAlpha(-0x1, scale)
                toolbar.setBackgroundColor(alphaColor)

                when {
                    // The icon swap happens at scale 0.8, which is 192 px of accumulated scroll;
                    // from there the black icons and the small username appear.
                    scale < 0.8 -> {
                        toolbarLeftIcon.setImageResource(R.drawable.base_white_arrow_back)
                        tvReportUser.setImageResource(R.drawable.server_user_report)
                        tvSmaleUsername.visibility = View.GONE
                    }
                    else -> {
                        toolbarLeftIcon.setImageResource(R.drawable.black_array_back)
                        tvReportUser.setImageResource(R.drawable.black_server_user_report)
                        tvSmaleUsername.visibility = View.VISIBLE
                    }
                }
            }
        })

        ivAvatar.setOnClickListener {
            mViewModel?.userInfo?.apply {
                value?.let {
                    // The preview title is the username plus the "的头像" suffix; a null avatar is
                    // passed as an empty string.
                    shareHelper.previewPicture(WeakReference(this@ServerUserInfoActivity), it.username + "的头像", it.avatar ?: "")
                }
            }
        }

        toolbarLeftIcon.setOnClickListener { finish() }
        tvReportUser.setOnClickListener {
            // Does nothing when no user info has loaded or its id is null.
            mViewModel?.userInfo?.value?.id?.run { ReportRouter.openReportUser(this) }
        }

        btPrivateChat.setOnClickListener {
            // The ChatSignalC event is posted before the chat route is opened.
            EventBus.get(ChatSignalC::class.java).post(ChatSignalC())
            // The title comes from tvSmaleUsername, which holds the plain name without badge padding.
            ChatRouter.openChat("", userId, tvSmaleUsername.text.toString(), "", avatarUrl)
        }
    }

    override fun unregisterEvent() {
    }

    override fun getViewModel(): ServerUserInfoViewModel {
        // The repository comes from the ServiceHub singleton. ViewModelProvider hands back the
        // same view model for this activity across configuration changes.
        val factory = ServerUserInfoViewModelFactory(
            ServiceHub.getInstance().serverRepository,
            serverId,
            userId
        )
        return ViewModelProvider(this, factory)[ServerUserInfoViewModel::class.java]
    }

    /**
     * 显示加入的群
     */
    private fun showCommonServers(userId: String?, commonServers:  MutableList<CommonServer>?) {
        // A null or empty list hides the block.
        if (commonServers == null || commonServers.isEmpty()) {
            llCommonServers.visibility = View.GONE
        } else {
            // On your own profile the label reads "我加入的群"; otherwise it reads "共同的群". Either way
            // the list size is appended, e.g. "共同的群 3".
            tvCommonServersLabel.text = if( UserSession.isCurrentUser(userId)) "我加入的群 " + commonServers.size else "共同的群 " + commonServers.size
            llCommonServers.visibility = View.VISIBLE
            // The servers are copied into a fresh ArrayList, so the new adapter holds its own list
            // rather than the model's.
            val lists = arrayListOf<CommonServer>()
            lists.addAll(commonServers)
            val commonServersAdapter = CommonServersAdapter(this, lists)
            rvCommonServer.adapter = commonServersAdapter
            // Five columns; GridSpacingItemDecoration gets the same column count so its spacing
            // matches the grid.
            rvCommonServer.layoutManager = GridLayoutManager(this, 5)
            rvCommonServer.addItemDecoration(GridSpacingItemDecoration(5, 0, 16))
        }
    }

    /**
     * 展示小程序
     */
    private fun showMinApps(reviewStatusSections:  MutableList<ServerUserInfo.ReviewStatusSection>?) {
        // A null or empty section list hides the mini-app row; otherwise the existing adapter
        // receives the new data.
        if (reviewStatusSections == null || reviewStatusSections.isEmpty()) {
            rvMinApp.visibility = View.GONE
        } else {
            rvMinApp.visibility = View.VISIBLE
            minAppAdapter.setData(reviewStatusSections)
        }
    }

}
