/*
 * Runs the user settings screen. It shows a profile summary read from UserSession, the cache size,
 * a new-version badge, and entries for account, about, clearing the cache and logging out. The
 * cache label is fed by UserSettingViewModel's cacheSize LiveData. The profile fields are re-read
 * from the session whenever a ChatPing event (aliased EmptyEvent3) arrives on the app event bus.
 * Clearing the cache and logging out both go through confirmation dialogs that are built lazily
 * and reused. ShakeManager is started in onResume and stopped in onPause, so its start and stop
 * calls pair with the screen's foreground time.
 */
package com.u17173.ark_client_android.page.user.setting

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.User
import app.chat.events.ChatPing as EmptyEvent3
import app.data.UserSession
import app.dialog.CommonDialog
import app.navigation.page.AccountRouter
import app.navigation.page.VerifyCodeRoute
import app.net.Analytics
import app.net.ShakeManager
import app.session.LogoutHelper
import app.ui.image.loadAvatar
import app.upgrade.UpgradeChecker
import app.bus.EventBus as AppEventBus

@Route(path = "/page/user/setting")
class UserSettingActivity : BaseActivity<UserSettingViewModel>() {

    /**
     * Holds the last user loaded by refreshUserInfo and stays null if the session had no user; in
     * that case the account entry passes an empty phone string.
     */
    var user: User? = null
    private val statisticsHelper by lazy {
        ShakeManager(this)
    }

    /**
     * Built on the first tap of the logout entry and reused afterwards; confirming logs out,
     * records the accounts_logout analytics event, then dismisses the dialog.
     */
    private val logoutDialog by lazy {
        CommonDialog.WarnBuilder(this)
            .withTitle("退出登录")
            .withInfo("是否确认退出登录")
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    logout()
                    Analytics.trackEvent("accounts_logout")
                    commonDialog.dismiss()
                }

            })
            .create()
    }

    private fun showNewVersionBadge() {
        // launchWhenResumed runs the check only while resumed, and since onResume calls this every
        // time, each return to the screen starts a fresh check.
        lifecycleScope.launchWhenResumed {
            val hasNewVersion = UpgradeChecker.hasForceUpgrade()
            // The badge shows only when a forced upgrade is reported; otherwise it is GONE, so it
            // takes no layout space.
            findViewById<TextView>(R.id.tvNewVersion).visibility = if (hasNewVersion) View.VISIBLE else View.GONE
        }
    }

    /**
     * Uses the same lazy, reused pattern as the logout dialog; confirming asks the view model to
     * clear the cache, and the view model later posts 0B to cacheSize.
     */
    private val clearCacheDialog by lazy {
        CommonDialog.WarnBuilder(this)
            .withTitle("清除缓存")
            .withInfo("是否清除所有缓存")
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    mViewModel?.clearCache()
                    commonDialog.dismiss()
                }

            })
            .create()
    }

    override fun initView() {
        refreshUserInfo()
        findViewById<TextView>(R.id.toolbarTitle).text = "设置"
    }

    override fun getViewModel(): UserSettingViewModel? = ViewModelProvider(this)[UserSettingViewModel::class.java]

    /**
     * The order matters: session state is cleared first, then the verify-code page opens, then
     * this screen finishes so that Back does not return to settings.
     */
    private fun logout() {
        LogoutHelper.logout()

        VerifyCodeRoute.navigateFromActivity(this)
        finish()
    }

    /**
     * Does nothing when UserSession has no user, leaving the user field and the views as they
     * were.
     */
    private fun refreshUserInfo() {
        UserSession.instance.getUser()?.also {
            user = it
            findViewById<ImageView>(R.id.ivAvatar).loadAvatar(it.avatar)
            findViewById<TextView>(R.id.ivShow).text = it.username
            findViewById<TextView>(R.id.tvUserId).text = "ID: ${it.id}"
            val gender = it.gender
            // Any gender other than male or female, including null, maps to the undisclosed label,
            // so sex is never empty.
            val sex = when (gender) {
                "male" -> "男"
                "female" -> "女"
                else -> "保密"
            }
            val address = findViewById<TextView>(R.id.tvAddress)
            // Shows "district/gender", or whichever of the two is present
            address.text = if (!TextUtils.isEmpty(it.districtLabel) && !TextUtils.isEmpty(sex)) {
                "${it.districtLabel}/$sex"
            } else if (!TextUtils.isEmpty(it.districtLabel)) {
                it.districtLabel
            } else if (!TextUtils.isEmpty(sex)) {
                sex
            } else {
                ""
            }
        }
    }

    override fun observerData() {
        // Receives values posted from the view model's IO work: the computed size, or 0B after
        // clearing.
        mViewModel?.cacheSize?.observe(this) {
            findViewById<TextView>(R.id.tvCacheSize).text = it
        }
    }

    override fun observerEvent() {
        // Re-reads the profile from UserSession each time this event is posted on the bus.
        AppEventBus.get(EmptyEvent3::class.java).observe(this) {
            refreshUserInfo()
        }
    }

    override fun getLayoutId(): Int = R.layout.user_activity_setting

    override fun onPause() {
        super.onPause()
        statisticsHelper.stop()
    }

    override fun onResume() {
        super.onResume()
        statisticsHelper.start()
        showNewVersionBadge()
    }

    override fun registerEvent() {

        findViewById<TextView>(R.id.tvClearCache).setOnClickListener { clearCacheDialog.show() }

        findViewById<TextView>(R.id.tvLogout).setOnClickListener { logoutDialog.show() }
        findViewById<TextView>(R.id.tvAbout).setOnClickListener(AboutClickListener)

        findViewById<RelativeLayout>(R.id.rlUserInfo).setOnClickListener(UserInfoClickListener)

        findViewById<TextView>(R.id.tvAccount).setOnClickListener {
            // Passes the phone text of the user cached at the last refresh, or an empty string
            // when no user was loaded.
            AccountRouter.openAccountSettings(user?.phoneText ?: "")
        }

        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            this.finish()
        }
    }

    override fun unregisterEvent() {
    }
}
