/*
 * Builds the explore screen: a banner carousel, tag tabs over a ViewPager of per-tag lists, a
 * search button and a QR scanner. initView sets up the Banner with the lazily created
 * bannerAdapter, whose empty list is filled later when observerData receives banners from
 * DiscoverViewModel. The same observer method rebuilds the pager and the tab navigator each time a
 * tag list arrives. registerEvent wires the search and scan buttons, and a scan result returns
 * through onActivityResult under request code 546, where the decoded text opens server info. Every
 * view lookup uses view!!, so each of these methods throws if it runs while the fragment has no
 * view.
 */
package com.u17173.ark_client_android.page.server.discover

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.syvonia.scaffold.mvvm.state.BaseStateFragment
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.DiscoverBannerBean
import com.u17173.ark_data.model.Tag
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.AlphaPageTransformer
import com.yzq.zxinglibrary.android.CaptureActivity
import io.reactivex.functions.Consumer
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import com.youth.banner.listener.OnBannerListener
import app.util.ToastUtils
import app.net.Analytics
import app.navigation.page.ServerFindRoute
import app.navigation.page.ServerInfoRouter
import app.navigation.page.WebRoute
import app.data.ServiceHub

/**
 * 探索页
 */
class DiscoverFragment : BaseStateFragment<DiscoverViewModel>() {

    /**
     * Created on the first scan and then reused; it is put into the capture Intent under the key
     * "zxingConfig".
     */
    val zxingConfig by lazy { f.d0.a.b.a().apply {
        k(true)
    } }

    /**
     * Starts with an empty list so the Banner can be configured in initView before any data
     * exists; observerData later swaps in the real list.
     */
    private val bannerAdapter by lazy { DiscoverBannerAdapter(requireContext(), listOf()) }

    /**
     * Created lazily with this fragment as its argument; the scan button in registerEvent is its
     * only user.
     */
    private val tagHelper by lazy { f.w.a.b(this) }

    companion object {
        fun newInstance(): DiscoverFragment = DiscoverFragment()
    }

    override fun initView() {
        Analytics.trackEvent("explore_open")

        // 初始化轮播组件
        view!!.findViewById<Banner<DiscoverBannerBean, DiscoverBannerAdapter>>(R.id.discoverBannerView).run {

            // 绑定生命周期
            addBannerLifecycleObserver(this@DiscoverFragment)

            // 数据适配器
            setAdapter(bannerAdapter)

            // 圆形指示器
            setIndicator(CircleIndicator(requireContext()))

            // 变幻动画: 渐隐渐现
            setPageTransformer(AlphaPageTransformer())

            // 指示器位置
            setIndicatorGravity(2)

            // 指示器默认颜色
            setIndicatorNormalColorRes(R.color.base_white_50)
            // 指示器选中颜色
            setIndicatorSelectedColorRes(R.color.base_white)
            // 指示器宽度
            setIndicatorWidth(ScreenUtil.dp2px(4f), ScreenUtil.dp2px(4f))

            // 条目点击事件
            setOnBannerListener(object : OnBannerListener<DiscoverBannerBean> {
                // A null bean or a null url does nothing; any other url is handed to
                // WebRoute.navigate.
                override fun OnBannerClick(bean: DiscoverBannerBean?, position: Int) {
                    bean?.url?.let {
                        WebRoute.navigate(it, false)
                    }
                }
            })
        }
    }

    /**
     * The view model is built directly from the serverRepository held by
     * ServiceHub.instanceHolder.
     */
    override fun getViewModel() = DiscoverViewModel(ServiceHub.instanceHolder.serverRepository)

    override fun observerData() {
        super.observerData()
        // 标签列表
        mViewModel?.getTags()?.observe(this, Observer<List<Tag>> { list ->
          // 初始化探索列表部分
          view!!.findViewById<ViewPager>(R.id.vpServer).run {
              // A new DiscoverTagAdapter is set on every emission, so a changed tag list replaces
              // all pages rather than updating them; the limit below keeps every other page alive,
              // e.g. 5 tags give a limit of 4.
              adapter = DiscoverTagAdapter(childFragmentManager, list)

              // 缓存所有分页
              offscreenPageLimit = list.size - 1
          }

          // 初始化标签部分
          view!!.findViewById<MagicIndicator>(R.id.tbServer).run {
              // Binding makes the tab highlight follow pager swipes, while tab clicks in
              // TagNavigatorAdapter move the pager in the other direction.
              ViewPagerHelper.bind(this, view!!.findViewById(R.id.vpServer))
              val commonNavigator = CommonNavigator(requireContext()).apply {
                  // With adjust mode off, titles keep their own widths instead of being stretched
                  // to fill the bar.
                  isAdjustMode = false
                  adapter = TagNavigatorAdapter(list)
              }
              navigator = commonNavigator
          }
        })

        // 轮播图列表
        mViewModel?.getBanners()?.observe(this, Observer<List<DiscoverBannerBean>> { list ->
            view!!.findViewById<Banner<DiscoverBannerBean, DiscoverBannerAdapter>>(R.id.discoverBannerView).run {
                // A null or empty list hides the whole carousel; a later emission with entries
                // shows it again.
                if (list.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    // setDatas replaces the adapter's list, and notifyDataSetChanged then redraws
                    // the pages from it.
                    bannerAdapter.setDatas(list)
                    bannerAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.server_activity_discover

    override fun observerEvent() {
    }

    override fun registerEvent() {
        // 搜索
        view!!.findViewById<ImageView>(R.id.tvSearchServer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ServerFindRoute.navigate()
            }
        })

        // 扫码
        view!!.findViewById<ImageView>(R.id.ivScanQrCode).setOnClickListener {

            // 请求权限: 存储权限、相机权限
            tagHelper.q(
                requireActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).`as`(disposeOnDestroy()).subscribe(Consumer { b ->
                if (b) {
                    // The request code 546 must match the value checked in onActivityResult, or
                    // the scan result is ignored.
                    startActivityForResult(
                        Intent(
                            requireContext(), CaptureActivity::class.java
                        ).putExtra("zxingConfig", zxingConfig),
                        546
                    )
                } else {
                    // Reached when the subscriber receives false; the error callback below shows a
                    // similar message.
                    ToastUtils.showMessage("请您在设置中打开存储和相机权限，否则无法使用")
                }
            }, Consumer { throwable ->
                throwable.printStackTrace()
                ToastUtils.showMessage("请您在设置中打开存储和相机权限，否则无法扫码")
            })
        }
    }

    override fun unregisterEvent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes, a cancelled scan, a null Intent and an empty or missing
        // "codedContent" all fall through with no action.
        if (requestCode == 546 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val content = data.getStringExtra("codedContent")
                if (!TextUtils.isEmpty(content)) {
                    // The !! holds because TextUtils.isEmpty returned false, which rules out null.
                    ServerInfoRouter.openServerInfoByUrl(content!!)
                }
            }
        }
    }

    /**
     * Produces one colour-changing title per Tag and a single black WrapPagerIndicator drawn
     * around the selected title, with 8dp horizontal and 4dp vertical padding.
     */
    inner class TagNavigatorAdapter(private val tabs: List<Tag>) : CommonNavigatorAdapter() {

        override fun getCount(): Int = tabs.size

        override fun getIndicator(context: Context?): IPagerIndicator {
            val indicator = WrapPagerIndicator(context)
            indicator.horizontalPadding = ScreenUtil.dp2px(8f)
            indicator.verticalPadding = ScreenUtil.dp2px(4f)
            indicator.fillColor = Color.BLACK
            return indicator
        }

        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            val titleView = ColorTransitionPagerTitleView(context)
            titleView.normalColor = ResourcesUtil.getColor(R.color.base_text_2_color)
            titleView.selectedColor = ResourcesUtil.getColor(R.color.base_white)
            titleView.text = tabs[index].title
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            // The first tab keeps its default padding, and tabs from index 1 onward get 13dp on
            // the left and right.
            if (index != 0) {
                titleView.setPadding(ScreenUtil.dp2px(13f), 0, ScreenUtil.dp2px(13f), 0)
            }

            // Logs the tapped title, then selects this index in the pager, and the listener added
            // by ViewPagerHelper.bind updates the highlight.
            titleView.setOnClickListener {
                Analytics.trackEventWithLabel(
                    "explore_click_tag_tab",
                    "点击筛选分类",
                    mapOf("tag" to titleView.text)
                )

                view!!.findViewById<ViewPager>(R.id.vpServer).setCurrentItem(index)
            }
            return titleView
        }
    }
}
