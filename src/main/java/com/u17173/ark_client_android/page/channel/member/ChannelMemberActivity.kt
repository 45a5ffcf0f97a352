/*
 * Shows a paged list of a server's members under a toolbar with a back button. The server id,
 * member count and owner id come from intent extras. The id builds the view model, and together
 * with the owner id it configures the member row binder. Loaded pages reach the list through the
 * loadPageData observer. It passes each page to the base class's initial-load, refresh or
 * load-more callback, choosing the success or failure form by whether pageData is null.
 */
package com.u17173.ark_client_android.page.channel.member

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.data.ServiceHub
import app.net.Analytics
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.BaseListActivity
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.member.viewbinder.ChannelMemberGroupViewBinder
import com.u17173.ark_client_android.page.channel.member.viewbinder.ChannelMemberViewBinder
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.ServerUser
import f.g.a.a
import f.g.a.b

// 群组—>群组详情—>群组成员页
@Route(path = "/page/channel/info/member")
class ChannelMemberActivity : BaseListActivity<ChannelMemberViewModel>() {

    /**
     * A missing extra becomes an empty string, so the factory and binder always get a non-null id,
     * while ownerId stays nullable.
     */
    private val serverId by lazy { intent.getStringExtra("serverIdParams") ?: "" }
    private val memberCount by lazy { intent.getIntExtra("member_count_params", 0) }
    private val ownerId by lazy { intent.getStringExtra("owner_id_params") }

    // skeleton placeholder shown while the list is loading
    private var skeletonScreen: a? = null

    override fun getLayoutId(): Int {
        return R.layout.channel_chat_fragment_member
    }

    override fun getViewModel(): ChannelMemberViewModel? {
        return ViewModelProvider(
                this,
                ChannelMemberViewModelFactory(ServiceHub.getInstance().serverRepository, serverId)
        )
                .get(ChannelMemberViewModel::class.java)
    }

    private fun updateTitle(count: Int) {
        findViewById<TextView>(R.id.toolbarTitle).text = "群组成员(${count})"
    }

    override fun initView() {
        super.initView()
        Analytics.trackEvent("members_open")
        // The title uses the count passed in the intent; loaded pages never update it.
        updateTitle(memberCount)
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.loadPageData?.observe(this, Observer { loadPageDataInfo ->
            val pageData = loadPageDataInfo.pageData
            if (pageData != null) {
                // A null datas list becomes empty, so a page with no rows still counts as a
                // success and passes on its first/last-page flags.
                val datas = (pageData.datas ?: emptyList<Any>()) as List<Any>
                // Type 0 is the initial load, 1 a refresh and 2 a load-more; any other type is
                // ignored.
                when (loadPageDataInfo.type) {
                    0 -> initLoadSucceed(datas, pageData.isLastPage, pageData.isFirstPage)
                    1 -> refreshSucceed(datas, pageData.isLastPage)
                    2 -> loadMoreSucceed(datas, pageData.isLastPage)
                }
            } else {
                when (loadPageDataInfo.type) {
                    0 -> initLoadFailed()
                    1 -> refreshFailed()
                    2 -> loadMoreFailed()
                }
            }
        })
    }

    override fun observerEvent() {}

    override fun registerEvent() {
        super.registerEvent()
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener { finish() }
    }

    override fun unregisterEvent() {

    }

    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        // Adapter rows are matched by item class, so each ServerUser item renders as a member and
        // each String item as a group header.
        rvAdapter.register(ServerUser::class.java, ChannelMemberViewBinder(serverId, ownerId))
        rvAdapter.register(String::class.java, ChannelMemberGroupViewBinder())
    }


    override fun showContent() {
        super.showContent()
        skeletonScreen?.a()
    }

    override fun showEmpty() {
        super.showEmpty()
        skeletonScreen?.a()
    }

    override fun showLoadFailed() {
        super.showLoadFailed()
        skeletonScreen?.a()
    }

    override fun showLoading() {
        // The builder is bound to the same recyclerView and dataAdapter as the list, and its
        // result is kept so the content, empty and failure states can call it.
        val builder = b.a(recyclerView)
        builder.j(dataAdapter)
        builder.l(R.layout.skeleton_member_item)
        builder.k(R.color.white)
        skeletonScreen = builder.m()
    }


}
