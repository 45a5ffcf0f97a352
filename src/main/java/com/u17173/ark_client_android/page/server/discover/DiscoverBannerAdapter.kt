/*
 * Feeds discover banner entries to the Banner widget. onCreateHolder inflates each page and rounds
 * its corners, and onBindView passes a non-null bean to ViewHolder.bindBanner, which loads the
 * bean's cover into ivCover.
 */
package com.u17173.ark_client_android.page.server.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.DiscoverBannerBean
import com.youth.banner.adapter.BannerAdapter
import app.ui.image.loadCover

/**
 * 发现页轮播图适配器
 */
class DiscoverBannerAdapter(
    val context: Context,
    data: List<DiscoverBannerBean>
) : BannerAdapter<DiscoverBannerBean, DiscoverBannerAdapter.ViewHolder>(data) {

    override fun onBindView(holder: ViewHolder?, data: DiscoverBannerBean?, position: Int, size: Int) {
        // Both arguments are nullable in the library signature, and if either is null a recycled
        // holder keeps whatever it showed before.
        if (data != null && holder != null) {
            holder.bindBanner(data)
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.discover_recycler_item_banner, parent, false)
        (view as? QMUIFrameLayout)?.radius = ScreenUtil.dp2px(6f)
        return ViewHolder(view)
    }

    class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bindBanner(discoverBannerBean: DiscoverBannerBean) {
            rootView.findViewById<QMUIRadiusImageView2>(R.id.ivCover).loadCover(discoverBannerBean.cover)
        }
    }
}
