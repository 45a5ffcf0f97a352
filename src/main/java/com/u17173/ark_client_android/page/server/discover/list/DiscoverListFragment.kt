/*
 * Shows a two-column grid of recommended servers for one tag, paged by a DiscoverListViewModel
 * built from the tag id given to newInstance. Page results are routed to the base list's
 * first-load, refresh or load-more success and failure handlers. Single items are rebound when
 * they change. The current invite's server id and code are remembered, so a click on that server
 * opens its info page with the invite code. Loading starts once, on the first resume while the
 * fragment is shown.
 */
package com.u17173.ark_client_android.page.server.discover.list

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.BaseListFragment
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.page.server.discover.viewbinder.RecommendServerViewBinder
import com.u17173.ark_data.vm.ServerVm
import app.chat.events.ServerVmEvent
import app.chat.events.ServerIdPayload
import app.navigation.page.ServerInfoRouter
import app.net.Analytics
import app.data.ServiceHub
import f.g.a.b

class DiscoverListFragment : BaseListFragment<DiscoverListViewModel>() {

    /**
     * With no argument this falls back to "tag_all_id", the same id DiscoverViewModel puts first
     * in its tag list.
     */
    private val tagIdLazy: String by lazy { arguments?.getString(ARGUMENT_TAG_ID) ?: "tag_all_id" }

    private var skeletonScreen: f.g.a.a? = null

    /**
     * serverId and inviteCode stay empty until inviteInfo emits. Empty ids are rejected by the
     * click handler, so an empty serverId never matches a click.
     */
    private var serverId: String = ""
    private var inviteCode: String = ""

    /**
     * 推荐服务器列表项的绑定器
     */
    private val serverBinderLazy: RecommendServerViewBinder by lazy {
        // Servers with a null or empty id are ignored. The !! calls below rely on that early
        // return. The invite code is passed only when the clicked id equals the invite's server
        // id.
        RecommendServerViewBinder onServerClick@{ serverVm ->

            serverVm.id.takeIf { !it.isNullOrEmpty() } ?: return@onServerClick

            Analytics.trackEventWithLabel(
                "explore_open_server",
                "点击查看社群",
                mapOf("serverId" to (serverVm.id ?: ""), "severTittle" to (serverVm.title ?: ""))
            )

            if (serverVm.id == serverId) {
                ServerInfoRouter.openServerInfo(serverVm.id!!, serverVm.joined, inviteCode)
            } else {
                ServerInfoRouter.openServerInfo(serverVm.id!!, serverVm.joined)
            }
        }
    }

    /**
     * This is a field and not view state, so it allows only one load per fragment instance, not
     * one per resume.
     */
    private var loaded = false

    override fun getLayoutId(): Int = R.layout.server_fragment_discover_list

    /**
     * The span count of 2 must match the 2 given to GridSpacingItemDecoration below.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(requireContext(), 2)

    override fun initView() {
        super.initView()
        showContent()
        refreshLayout?.d(false)

        recyclerView?.addItemDecoration(
            GridSpacingItemDecoration(
                2, 0, 10, 10
            )
        )
    }

    override fun getViewModel(): DiscoverListViewModel = DiscoverListViewModel(
        ServiceHub.getInstance().serverRepository, tagIdLazy
    )

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.pageData?.observe(this, Observer { data ->
            val pageData = data.pageData
            // type：0 首次加载，1 刷新，2 加载更多
            if (pageData != null) {
                // A null item list counts as an empty page, so the success handler still runs.
                val list = pageData.datas ?: emptyList()
                // Type values outside 0, 1 and 2 are silently dropped, both here and in the
                // failure branch.
                when (data.type) {
                    0 -> initLoadSucceed(list, pageData.isLastPage, pageData.isFirstPage)
                    1 -> refreshSucceed(list, pageData.isLastPage)
                    2 -> loadMoreSucceed(list, pageData.isLastPage)
                }
            } else {
                when (data.type) {
                    0 -> initLoadFailed()
                    1 -> refreshFailed()
                    2 -> loadMoreFailed()
                }
            }
        })

        mViewModel?.itemChanges?.observe(this, Observer {
            when (it.type) {
                // Only type 2 changes that carry data cause a partial rebind, at it.pos with
                // it.payload. Other types are ignored here.
                2 -> {
                    if (it.data != null) {
                        dataAdapter.notifyItemChanged(it.pos, it.payload)
                    }
                }
            }
        })

        mViewModel?.serverData?.observe(this, ServerClickObserver)

        mViewModel?.inviteInfo?.observe(this, Observer {
            // If inviteInfo is null or has no server, the binder and serverId are both cleared to
            // "", which keeps them in step.
            serverBinderLazy.updateCurrentServerId(it?.server?.id ?: "")
            serverId = it?.server?.id ?: ""
            inviteCode = it?.inviteCode ?: ""
        })
    }

    override fun observerEvent() {

        // Both event types mark the server as joined. A ServerVmEvent whose server has a null id
        // passes "".
        f.m.a.a.b(ServerVmEvent::class.java).a(this, Observer {
            mViewModel?.setServerJoined(it.serverVm.id ?: "", true)
        })

        f.m.a.a.b(ServerIdPayload::class.java).a(this, Observer {
            mViewModel?.setServerJoined(it.serverId, true)
        })
    }

    override fun unregisterEvent() {
    }


    /**
     * 将 serverData 的变化以 [ServerVmEvent] 发送到事件总线
     */
    private object ServerClickObserver : Observer<ServerVm> {

        /**
         * Each serverData value is wrapped as a ServerVmEvent, the same event type that
         * observerEvent subscribes to.
         */
        override fun onChanged(data: ServerVm) {
            f.m.a.a.b(ServerVmEvent::class.java).post(ServerVmEvent(data))
        }
    }

    override fun onResume() {
        super.onResume()
        // If the fragment is hidden on resume, nothing loads until a later resume finds it shown.
        if (!loaded && !isHidden) {
            mViewModel?.onLoadData()
            loaded = true
        }
    }

    override fun registerEvent() {
        super.registerEvent()
    }

    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        rvAdapter.register(ServerVm::class.java, serverBinderLazy)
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

    /**
     * This does not call the base method. It builds the skeleton over recyclerView and dataAdapter
     * and keeps it in skeletonScreen, which the other show methods act on after their base call.
     */
    override fun showLoading() {
        val builder = b.a(recyclerView)
        builder.l(R.layout.skeleton_discover_server_item)
        builder.k(R.color.white)
        builder.j(dataAdapter)
        skeletonScreen = builder.m()
    }

    companion object Factory {

        private const val ARGUMENT_TAG_ID = "tag_id"

        /**
         * The tag id is stored under ARGUMENT_TAG_ID and read back lazily by tagIdLazy when the
         * view model is created.
         */
        fun newInstance(tagId: String): DiscoverListFragment {
            val fragment = DiscoverListFragment()
            val bundle = Bundle()
            bundle.putString(ARGUMENT_TAG_ID, tagId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
