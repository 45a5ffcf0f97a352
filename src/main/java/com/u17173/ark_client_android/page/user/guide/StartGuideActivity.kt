/*
 * Shows the first-run guide as a ViewPager of guide pages with a circle indicator, plus an enter
 * button that opens the verify-code page. initView sets the pager adapter and the indicator
 * navigator before the two are linked, and registerEvent wires the button. No view model is used,
 * so getViewModel returns null. Screen adaptation is based on height rather than width.
 */
package com.u17173.ark_client_android.page.user.guide

import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import app.navigation.page.VerifyCodeRoute
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import i.a.a.a.c
import me.jessyan.autosize.internal.CustomAdapt
import net.lucode.hackware.magicindicator.MagicIndicator

@Route(path = "/page/guide/start")
class StartGuideActivity : BaseActivity<BaseViewModel>() , CustomAdapt {

    override fun initView() {
        findViewById<ViewPager>(R.id.vpGuide).run {
            adapter = GuideAdapter(this@StartGuideActivity)
        }


        findViewById<MagicIndicator>(R.id.mgGuide).apply {
            val scaleCircleNavigator = ScaleCircleNavigator(this@StartGuideActivity)

            scaleCircleNavigator.run {
                // Four circles match the four pages in GuideAdapter, so each dot stands for one
                // page.
                circleCount = 4
                setNormalCircleColor(Color.LTGRAY)
                setSelectedCircleColor(Color.DKGRAY)
            }
            navigator = scaleCircleNavigator
        }
        // 绑定指示器与 ViewPager
        c.a(findViewById<MagicIndicator>(R.id.mgGuide), findViewById<ViewPager>(R.id.vpGuide))
    }

    override fun registerEvent() {
        findViewById<QMUIRoundButton>(R.id.btEnter).setOnClickListener {
            VerifyCodeRoute.navigateFromActivity(this)
            // Finishing here means that pressing back on the verify-code page does not return to
            // the guide.
            finish()
        }
    }

    override fun observerData() {

    }

    override fun observerEvent() {

    }

    override fun unregisterEvent() {

    }

    override fun getLayoutId(): Int {
        return R.layout.guide_activity_start
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    /**
     * Because isBaseOnWidth is false, the layout is scaled as if the screen height were 700 dp.
     */
    override fun getSizeInDp() = 700f

    override fun isBaseOnWidth() = false

}
