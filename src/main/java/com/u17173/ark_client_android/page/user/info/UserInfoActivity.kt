/*
 * Shows a server member's profile page, built from a ServerUser, a server id and an owner id that
 * are read lazily from the launching intent's extras. initView fills the avatar, blurred
 * background, name, ID, district, summary and online dot from that user. It also builds the name
 * with gender and owner icons, and shows roles and server alias when present. getViewModel keys a
 * view model by server id and user id, and observerData refreshes roles and alias whenever its
 * userInfo emits. registerEvent wires the avatar share, back and report clicks.
 */
package com.u17173.ark_client_android.page.user.info

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.main.client.common.image.ImageLoaders
import app.main.client.common.report.ReportUtils
import app.main.client.component.media.viewer.share.ShareHelper
import app.main.client.util.UrlResolver
import app.data.UserSession
import app.main.data.service.AppServices
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.flexbox.FlexboxLayoutManager
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.server.setting.user.ServerSettingUserRoleAdapter
import com.u17173.ark_data.model.ServerUser
import java.lang.ref.WeakReference

@Route(path = "/page/user/info")
class UserInfoActivity : BaseStateActivity<UserInfoViewModel>() {

    /**
     * Null when the "server_member" extra is absent; then initView fills nothing and the avatar
     * and report clicks do nothing.
     */
    private val serverUserLazy = lazy {
        intent?.getParcelableExtra<ServerUser>("server_member") as? ServerUser
    }

    private val serverUser: ServerUser? by serverUserLazy

    private val shareHelperLazy = lazy {
        ShareHelper()
    }

    private val shareHelper: ShareHelper by shareHelperLazy

    /**
     * Falls back to an empty string when the extra is missing, as does ownerId below.
     */
    private val serverIdLazy = lazy {
        intent?.getStringExtra("server_id") ?: ""
    }

    private val serverId: String by serverIdLazy

    private val ownerIdLazy = lazy {
        intent?.getStringExtra("owner_id") ?: ""
    }

    private val ownerId: String by ownerIdLazy

    /**
     * Starts with an empty list; initView and the userInfo observer both fill this one shared
     * adapter through setRoles.
     */
    private  val roleAdapterLazy =  lazy {
        ServerSettingUserRoleAdapter(this, ArrayList())
    }

    private val roleAdapter: ServerSettingUserRoleAdapter by roleAdapterLazy

    override fun initView() {
        val user = serverUser
        if (user != null) {
            // The signed-in user gets no option to report themselves.
            if (UserSession.isCurrentUser(user.id)) {
                findViewById<TextView>(R.id.tvReportUser).visibility = View.GONE
            }
            ImageLoaders.loadAvatar(findViewById(R.id.ivAvatar), UrlResolver.resolve(user.avatar))
            // This plain name is overwritten further down by the spanned name with icons.
            findViewById<TextView>(R.id.tvUsername).text = user.username
            findViewById<TextView>(R.id.tvUserId).text = "ID:${user.id}"
            // A placeholder line stands in when the district label is empty; the summary below
            // does the same.
            findViewById<TextView>(R.id.tvAddress).text = if(TextUtils.isEmpty(user.districtLabel))"神秘地区"else user.districtLabel
            findViewById<TextView>(R.id.tvSummary).text = if(TextUtils.isEmpty(user.summary)) "沉迷群聊，还没写好签名..." else user.summary
            findViewById<RecyclerView>(R.id.rvServerRole).layoutManager = FlexboxLayoutManager(this)
            findViewById<RecyclerView>(R.id.rvServerRole).adapter = roleAdapter
            ImageLoaders.loadBlur(findViewById(R.id.avatarBg), UrlResolver.resolve(user.avatar))
            findViewById<View>(R.id.ivOnlineState).setBackgroundResource(if (user.online) R.drawable.server_member_online else R.drawable.server_member_offline)
            // 性别 & 版主
            var nameBuilder = StringBuilder(user.username.toString())
            // Each icon gets six appended spaces, and its span covers the last four so two spaces
            // separate it. For "Ann" as male, the text grows to 9 chars and the gender span is
            // 5..9. If the user is also owner, it grows to 15 and the badge span is 11..15.
            val firstSpanIndex = nameBuilder.length
            // Defaults to the name length so the owner span still starts two past the name when no
            // gender icon was added; for "Ann" that gives 5..9.
            var secondSpanIndex = nameBuilder.length
            var thirdSpanIndex = nameBuilder.length
            var gender: Drawable? = null
            when (user.gender) {
                "male" -> {
                    nameBuilder.append("      ")
                    secondSpanIndex = nameBuilder.length
                    gender = ResourcesUtil.getDrawable(R.drawable.user_male)
                }
                "female" -> {
                    nameBuilder.append("      ")
                    secondSpanIndex = nameBuilder.length
                    gender = ResourcesUtil.getDrawable(R.drawable.user_female)
                }
            }
            var badge: Drawable? = null
            // The owner badge is shown only when this user's id equals the "owner_id" extra.
            if (TextUtils.equals(ownerId, user.id)) {
                nameBuilder.append("      ")
                thirdSpanIndex = nameBuilder.length
                badge = ResourcesUtil.getDrawable(R.drawable.server_onwer_flag)
            }
            val spanString = SpannableString(nameBuilder)
            if (gender != null) {
                // ImageSpan draws the drawable within its bounds, so they must be set to the
                // intrinsic size or the icon has no area.
                gender.setBounds(0, 0, gender.intrinsicWidth, gender.intrinsicHeight)
                val imageSpan = ImageSpan(gender, ImageSpan.ALIGN_BASELINE)
                spanString.setSpan(imageSpan, firstSpanIndex + 2, secondSpanIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            if (badge != null) {

                badge.setBounds(0, 0, badge.intrinsicWidth, badge.intrinsicHeight)
                val imageSpan = ImageSpan(badge, ImageSpan.ALIGN_BASELINE)
                spanString.setSpan(imageSpan, secondSpanIndex + 2, thirdSpanIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            findViewById<TextView>(R.id.tvUsername).text = spanString
            // Role label and list are only ever made visible here and in the observer, never
            // hidden again.
            if (user.roles?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tvServerRoleLabel).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvServerRole).visibility = View.VISIBLE
                roleAdapter.setRoles(user.roles!!)
            }
            if (!TextUtils.isEmpty(user.alias)) {
                findViewById<TextView>(R.id.tvServerNicknameLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvServerNickname).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvServerNickname).text = user.alias
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_info
    }

    override fun getViewModel(): UserInfoViewModel? {
        // The user id falls back to an empty string when no ServerUser was passed.
        val factory = UserInfoViewModelFactory(AppServices.get().serverService(), serverId, serverUser?.id ?: "")
        return ViewModelProvider(this, factory).get(UserInfoViewModel::class.java)
    }

    override fun observerData() {
        super.observerData()
        // On each emission, roles replace the adapter contents only when non-empty, so earlier
        // roles stay visible otherwise. The alias text is always overwritten, even with an empty
        // value, but its views are only revealed when it is non-empty.
        mViewModel?.userInfo?.observe(this, Observer {
            val roles = it.roles
            if (roles != null && roles.isNotEmpty()) {
                findViewById<TextView>(R.id.tvServerRoleLabel).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvServerRole).visibility = View.VISIBLE
                if (!roles.isNullOrEmpty()) {
                    roleAdapter.setRoles(it.roles!!)
                }
            }
            findViewById<TextView>(R.id.tvServerNickname).text = it.alias
            if (!TextUtils.isEmpty(it.alias)) {
                findViewById<TextView>(R.id.tvServerNicknameLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvServerNickname).visibility = View.VISIBLE
            }
        })
    }

    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }

    override fun registerEvent() {
        // Sharing passes the activity through a WeakReference; the caption appends "的头像" to the
        // username, and the raw avatar value is used without URL resolving, or an empty string
        // when null.
        findViewById<QMUIRadiusImageView>(R.id.ivAvatar).setOnClickListener {
            serverUser?.let {
                shareHelper.share(WeakReference(this), "${it.username}的头像", it.avatar.orEmpty())
            }
        }
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvReportUser).setOnClickListener {
            // Reports by user id; nothing happens if the user or its id is null.
            serverUser?.id?.let {
                ReportUtils.report(it)
            }
        }
    }
}
