/*
 * Shows the about screen: a version label, a badge driven by UpgradeChecker.hasForceUpgrade, an
 * upgrade-check row and links to the terms and privacy web pages. The label starts in short form,
 * and tapping the app icon flips showDebugInfo to swap between the short and long formats built by
 * buildVersionText. The badge is refreshed on each resume and after a manual upgrade check, both
 * times through a coroutine that runs only while the activity is resumed.
 */
package com.u17173.ark_client_android.page.user.setting.about

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.tencent.bugly.beta.Beta
import com.u17173.ark_client_android.R
import app.navigation.page.WebRoute
import app.upgrade.UpgradeChecker
import app.util.AppUtils
import f.s.a.a.g_2

@Route(path = "/page/user/setting/about")
class AboutActivity : BaseActivity<BaseViewModel>() {

    /**
     * Starts false to match the short label that initView sets; the icon handler reads it before
     * flipping it, so it must stay in step with what tvVersionName shows.
     */
    private var showDebugInfo = false

    /**
     * 构建版本信息
     * @param showDebugInfo 是否显示 versionCode 和渠道
     */
    private fun buildVersionText(showDebugInfo: Boolean): String = if (showDebugInfo) {
        "v${AppUtils.versionName(this)}_${AppUtils.versionCode(this)}_${g_2.b(this, "beta")}"
    } else {
        "v${AppUtils.versionName(this)}"
    }

    private fun updateNewVersionBadge() {
        // launchWhenResumed holds the block until the lifecycle is resumed, so the visibility
        // change runs only while the screen is showing, whether it is called from onResume or from
        // a click.
        lifecycleScope.launchWhenResumed {
            findViewById<TextView>(R.id.tvNewVersion).visibility = if (UpgradeChecker.hasForceUpgrade()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.user_activity_about

    override fun getViewModel(): BaseViewModel? = null

    override fun initView() {
        findViewById<TextView>(R.id.toolbarTitle).text = "关于我们"

        findViewById<TextView>(R.id.tvVersionName).text = buildVersionText(false)
    }

    override fun onResume() {
        super.onResume()
        updateNewVersionBadge()
    }

    override fun registerEvent() {
        findViewById<RelativeLayout>(R.id.rlCheckNewVersion).setOnClickListener {
            Beta.checkUpgrade()

            // The badge is read again right after the check is started, so it shows whatever
            // UpgradeChecker reports at that moment.
            updateNewVersionBadge()
        }

        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.ivIcon).setOnClickListener {
            // 切换显示模式
            if (showDebugInfo) {
                // Example: with showDebugInfo false, a first tap writes the long
                // "v<name>_<code>_<g_2.b result>" text and then sets the flag true, so the next
                // tap restores "v<name>".
                findViewById<TextView>(R.id.tvVersionName).text = buildVersionText(false)
            } else {
                findViewById<TextView>(R.id.tvVersionName).text = buildVersionText(true)
            }

            showDebugInfo =!showDebugInfo
        }

        findViewById<TextView>(R.id.tvServiceProfile).setOnClickListener {
            WebRoute.navigate("https://app.example/pages/terms")
        }

        findViewById<TextView>(R.id.tvPrivacyProfile).setOnClickListener {
            WebRoute.navigate("https://app.example/pages/privacy")
        }
    }

    override fun observerData() = Unit

    override fun observerEvent() = Unit

    override fun unregisterEvent() = Unit

}
