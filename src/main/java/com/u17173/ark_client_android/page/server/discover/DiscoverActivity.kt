/*
 * Drives the Discover screen. Observing the view model's tag list builds the pager pages and the
 * tab strip, and observing the invite info reveals and fills a suggested-server card. Click
 * handlers send the user to join, to search or to scan a code. Scanning goes through the
 * permission result into CaptureActivity with request code 546, and onActivityResult reads the
 * scanned text back and routes it to ServerRouter.join. Tabs and pages stay in step because both
 * are built from the same tag list and linked through ViewPagerHelper.
 */
package com.u17173.ark_client_android.page.server.discover

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer
import app.ark.base.util.ToastUtil
import app.ark.client.common.image.ImageLoader
import app.ark.client.common.router.JoinServerHelper
import app.ark.client.common.router.SearchServerHelper
import app.ark.client.common.router.ServerRouter
import app.ark.sdk.core.ArkClient
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.InviteInfoVm
import com.u17173.ark_data.model.Tag
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import f.u.a.b
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.server_activity_discover.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 发现
 */
@Route(path = "/page/main/discover")
class DiscoverActivity : BaseStateActivity<DiscoverViewModel>() {

    /**
     * Created lazily with this activity as its argument; only the scan click uses it.
     */
    private val helper by lazy { b(this) }
    /**
     * Built once and passed as the "zxingConfig" extra every time CaptureActivity is started for a
     * scan.
     */
    val defaultConfig: ZxingConfig by lazy {
        ZxingConfig().apply {
            k(true)
        }
    }

    /**
     * Builds the view model directly on the invite service of the ArkClient singleton.
     */
    override fun getViewModel(): DiscoverViewModel? = DiscoverViewModel(
        ArkClient.getInstance().inviteService
    )

    override fun getLayoutId(): Int = R.layout.server_activity_discover

    override fun initView() = Unit

    override fun observerData() {
        super.observerData()
        // Without a view model nothing is observed, so the screen shows neither tabs nor the
        // invite card.
        val model = mViewModel ?: return
        // Each emission replaces the pager adapter and the navigator together from one list. The
        // off-screen limit is set to one less than the tag count, so 4 tags give a limit of 3 and
        // every page stays loaded.
        model.tags().observe(this, Observer {
            //设置vp的数量和适配器
            vpServer.adapter = DiscoverTagAdapter(supportFragmentManager, it)
            //关联MagicIndicator和vp
            ViewPagerHelper.bind(tbServer, vpServer)

            //设置tab适配器
            val commonNavigator = CommonNavigator(this)
            commonNavigator.isAdjustMode = false
            commonNavigator.adapter = TagNavigatorAdapter(it)
            tbServer.navigator = commonNavigator
            // 配置它，多缓存几页
            vpServer.offscreenPageLimit = it.size - 1
        })

        // A null invite info is skipped, so the card views keep the visibility the layout gives
        // them until a value arrives.
        model.inviteInfo().observe(this, Observer { vm ->
            vm ?: return@Observer

            with(vm) {
                showInviteInfo(vm)
            }
        })
    }

    /**
     * Makes the card visible before filling it. An empty or null intro falls back to the default
     * share intro string. The server icon is loaded into both the icon view and the card
     * background.
     */
    private fun showInviteInfo(inviteInfoVm: InviteInfoVm) {
        showInviteViews()
        ImageLoader.load(ivIcon, inviteInfoVm.serverIcon)
        tvServerName.text = inviteInfoVm.serverName
        tvTag.text = inviteInfoVm.serverTag
        // A member count of 12 shows as "12人加入".
        tvMemberCount.text = "${inviteInfoVm.serverMembersCount}人加入"
        tvInfo.text = if (TextUtils.isEmpty(inviteInfoVm.serverIntro))
            getString(R.string.server_share_default_intro)
        else
            inviteInfoVm.serverIntro
        ImageLoader.load(serverGuessJoinBg, inviteInfoVm.serverIcon)

    }

    /**
     * Reveals each view of the suggested-server card, including the gradient overlay;
     * showInviteInfo is its only caller.
     */
    private fun showInviteViews() {
        ivIcon.visibility = View.VISIBLE
        tvServerName.visibility = View.VISIBLE
        tvTag.visibility = View.VISIBLE
        tvMemberCount.visibility = View.VISIBLE
        tvInfo.visibility = View.VISIBLE
        serverGuessJoinBg.visibility = View.VISIBLE
        tvGuessJoinServer.visibility = View.VISIBLE
        serverGuessGradientJoinBg.visibility = View.VISIBLE
    }

    override fun observerEvent() = Unit

    /**
     * Only results with request code 546 (the code used when CaptureActivity is started) and
     * RESULT_OK are handled. The "codedContent" extra is taken as an invite id, and a missing
     * intent or empty text is dropped without feedback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //处理扫描结果
        if (requestCode == 546 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val inviteId = data.getStringExtra("codedContent")
                if (!TextUtils.isEmpty(inviteId)) {
                    // The !! cannot throw here, because TextUtils.isEmpty has just rejected null.
                    ServerRouter.join(inviteId!!)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener {
            finish()
        }

        // The card joins the suggested server only when the invite info holds a non-empty server
        // id. The invite code is sent as an empty string when absent, with false as the second
        // argument.
        serverGuessJoinBg.setOnClickListener {
            val serverId = mViewModel?.inviteInfo()?.value?.serverId
            if (serverId.isNullOrEmpty()) {
                return@setOnClickListener
            }

            ServerRouter
                .joinServer(
                    mViewModel?.inviteInfo()?.value?.serverId!!, false, mViewModel?.inviteInfo()?.value?.inviteCode ?: ""
                )
        }

        // These listeners are object singletons that hold no reference to this activity, so they
        // are shared across instances.
        btJoinOrEnterServer.setOnClickListener(JoinServerClickListener)

        tvSearchServer.setOnClickListener(SearchClickListener)

        //扫描二维码/条码回传
        ivScanQrCode.setOnClickListener {

            // The call is given storage and camera permissions, and its result is passed through
            // disposeOnDestroy(). The emitted boolean chooses between opening the scanner and
            // showing a toast; any error goes to ScanErrorHandler.
            helper.q(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
                .`as`(disposeOnDestroy())
                .subscribe({
                    if (it) {
                        val intent = Intent(this, CaptureActivity::class.java)
                        //ZxingConfig是配置类
                        intent.putExtra("zxingConfig", defaultConfig)
                        // Request code 546 must match the check in onActivityResult, or the scan
                        // result is ignored.
                        startActivityForResult(intent, 546)
                    } else {
                        // A false result shows a toast asking the user to enable storage and
                        // camera permissions in settings.
                        ToastUtil.show("请您在设置中打开存储和相机权限，否则无法使用")
                    }
                }, ScanErrorHandler)
        }
    }

    override fun unregisterEvent() = Unit

    /**
     * Uses the same tag list that backs the pager adapter, so title i of the tab strip corresponds
     * to page i of the pager.
     */
    inner class TagNavigatorAdapter(
        var tabs: List<Tag>
    ) : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return tabs.size
        }

        override fun getIndicator(context: Context?): IPagerIndicator {
            return LinePagerIndicator(context).apply {
                mode = 1
                yOffset = ScreenUtil.dp2px(5f).toFloat()
                lineHeight = ScreenUtil.dp2px(6f).toFloat()
                setColors(ResourcesUtil.getColor(R.color.yellow))
            }
        }

        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            return ColorTransitionPagerTitleView(context).apply {
                normalColor = ResourcesUtil.getColor(R.color.base_text_2_color)
                selectedColor = ResourcesUtil.getColor(R.color.base_text_1_color)

                this.text = tabs[index].title
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                // The first tab gets no horizontal padding; every other tab gets 13dp on each
                // side.
                if (index != 0) {
                    setPadding(
                        ScreenUtil.dp2px(13f),
                        0,
                        ScreenUtil.dp2px(13f),
                        0
                    )
                }
                // Tapping a title moves the pager to that index, and the bound indicator follows
                // the page change.
                setOnClickListener {
                    vpServer.currentItem = index
                }
            }
        }

    }

    object JoinServerClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            JoinServerHelper.open()
        }
    }

    object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            SearchServerHelper.open()
        }
    }

    /**
     * On any failure of the scan subscription, prints the stack trace and shows a toast asking for
     * storage and camera permissions.
     */
    object ScanErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
            ToastUtil.show("请您在设置中打开存储和相机权限，否则无法扫码")
        }
    }
}
