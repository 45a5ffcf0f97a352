/*
 * Searches the messages of one server and lists the matches. Each non-empty change to the
 * SearchView text calls the view model's search. Paged results come back through searchPageData.
 * There, type 0, 1 or 2 picks the initial-load, refresh or load-more callback of BaseListActivity,
 * either success or failure. All message row binders share one MessageViewHolderShowRule. Its
 * click listener calls MainRoute.navigate(false) and then posts a ChannelIdHolder with the channel
 * id taken from the intent.
 */
package com.u17173.ark_client_android.page.channel.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.BaseListActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemTopDecoration
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageFileViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageImageViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageStickerViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemPinnedViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemWelcomeViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageTextViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageVideoViewBinder
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.PinnedVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.SystemRemindVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.VideoVm

import f.u.a.l.f_2

import app.chat.events.ChannelIdHolder
import app.channel.chat.user.viewholder.SearchResultViewHolder
import app.data.ServiceHub
import app.message.click.CallbackMessageClickListener
import app.message.rule.MessageViewHolderShowRule
import app.navigation.page.MainRoute

@Route(path = "/page/channel/search")
class ChannelChatSearchMessageActivity : BaseListActivity<ChannelChatSearchMessageViewModel>() {

    /**
     * Read lazily, when first used, because the intent is only there once the activity exists. A
     * missing extra becomes "" rather than null.
     */
    private val serverIdLazy = lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }

    private val channelIdLazy = lazy {
        intent?.getStringExtra("channel_id_params") ?: ""
    }

    private val searchControllerLazy = lazy {
        // Runs when a result message is clicked: first MainRoute.navigate(false), then a
        // ChannelIdHolder built from the intent's channel id is posted.
        CallbackMessageClickListener {
            MainRoute.navigate(false)
            f.m.a.a.b(ChannelIdHolder::class.java).post(ChannelIdHolder(channelId))
        }
    }

    private val searchAdapterLazy = lazy {
        // One rule instance is passed to all seven binders in registerItemViewBinder. It gets the
        // click listener above, a blank channel id and last unread id, and an unread size of 0.
        MessageViewHolderShowRule(
                userViewHolderType = SearchResultViewHolder::class.java,
                messageViewClickListener = searchController,
                channelId = "",
                lastUnReadId = "",
                unReadSize = 0
        )
    }

    private val serverId by serverIdLazy

    private val channelId by channelIdLazy

    private val searchController by searchControllerLazy

    private val searchAdapter by searchAdapterLazy

    private var lastQuery = ""

    private var skeletonScreen: f.g.a.a? = null
    private lateinit var etQueryText: EditText

    override fun initView() {
        super.initView()
        recyclerView?.addItemDecoration(CommonItemTopDecoration(0, 20, 1))
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.d(false)
        // Inside apply, the findViewById calls run on the SearchView, so the AppCompat ids such as
        // search_src_text and search_plate resolve within its own view tree.
        findViewById<SearchView>(R.id.svSearchMessage).apply {
            queryHint = "搜索消息记录"
            etQueryText = findViewById<EditText>(R.id.search_src_text)
            etQueryText.setHintTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
            etQueryText.textSize = 15f
            findViewById<View>(R.id.search_plate).background = null
            this.isFocusable = false
            findViewById<ImageView>(R.id.search_mag_icon).setImageResource(R.drawable.channel_chat_search_message)
            findViewById<ImageView>(R.id.search_close_btn).setImageResource(R.drawable.channel_chat_search_message_cancel)
        }
    }

    /**
     * The first access to serverId here is what reads the server_id_params extra.
     */
    override fun getViewModel(): ChannelChatSearchMessageViewModel = ViewModelProvider(
            this,
            ChannelChatSearchMessageViewModel.Factory(
                    ServiceHub.instanceHolder.messageRepository,
                    serverId
            )
    )[ChannelChatSearchMessageViewModel::class.java]

    override fun observerData() {
        super.observerData()

        // A missing pageData or a null datas list counts as a failure for that load type. For
        // example, type 2 with datas null calls loadMoreFailed. A type other than 0, 1 or 2
        // triggers nothing in either branch.
        mViewModel?.searchPageData?.observe(this, Observer { searchLoadPageDataInfo ->
            if (searchLoadPageDataInfo.pageData == null
                    || searchLoadPageDataInfo.pageData?.datas == null) {
                when (searchLoadPageDataInfo.type) {
                    0 -> {
                        initLoadFailed()
                    }
                    1 -> {
                        refreshFailed()
                    }
                    2 -> {
                        loadMoreFailed()
                    }
                }
            } else {
                searchLoadPageDataInfo.pageData?.let { pageData ->
                    when (searchLoadPageDataInfo.type) {
                        0 -> {
                            // This branch is reached only when datas was non-null at the check
                            // above; that is what the !! calls rely on.
                            initLoadSucceed(pageData.datas!!, pageData.isLastPage, pageData.isFirstPage)
                        }
                        1 -> {
                            refreshSucceed(pageData.datas!!, pageData.isLastPage)
                        }
                        2 -> {
                            loadMoreSucceed(pageData.datas!!, pageData.isLastPage)
                        }
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.channel_chat_activity_search_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHolder(f.t.b.a.c.a()
                .f(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)))
    }

    override fun onPause() {
        super.onPause()

        if (f_2.b(this)) {
            f_2.a(findViewById<SearchView>(R.id.svSearchMessage))
        }
    }

    override fun registerEvent() {
        super.registerEvent()

        findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }
        findViewById<SearchView>(R.id.svSearchMessage).apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (f_2.b(this@ChannelChatSearchMessageActivity)) {
                        f_2.a(findViewById<SearchView>(R.id.svSearchMessage))
                    }

                    // Returning false lets SearchView carry out its default submit handling after
                    // the code above.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Empty or null text returns without searching, so clearing the field leaves
                    // the current results in place.
                    if (TextUtils.isEmpty(newText)) {
                        return false
                    }

                    if (newText == lastQuery) {
                        return false
                    }

                    // newText cannot be null here, since TextUtils.isEmpty returns true for null
                    // and the method has already returned.
                    mViewModel?.search(newText!!)
                    return false
                }
            })
        }
    }

    /**
     * Each message view-model class is mapped to its chat binder, and every binder gets the same
     * shared rule.
     */
    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        rvAdapter.register(FileVm::class.java, MessageFileViewBinder(searchAdapter))
        rvAdapter.register(ImageVm::class.java, MessageImageViewBinder(searchAdapter))
        rvAdapter.register(TextVm::class.java, MessageTextViewBinder(searchAdapter))
        rvAdapter.register(VideoVm::class.java, MessageVideoViewBinder(searchAdapter))
        rvAdapter.register(StickerVm::class.java, MessageStickerViewBinder(searchAdapter))
        rvAdapter.register(PinnedVm::class.java, MessageSystemPinnedViewBinder(searchAdapter))
        rvAdapter.register(SystemRemindVm::class.java, MessageSystemWelcomeViewBinder(searchAdapter))
    }

    /**
     * Left empty, so this screen observes no events and has none to unregister.
     */
    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }

    override fun showContent() {
        super.showContent()
        // The safe call makes this a no-op until showLoading has created a skeletonScreen. The
        // same holds in showEmpty and showLoadFailed.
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
     * Does not call super. Each call builds a new skeleton over recyclerView from dataAdapter, the
     * skeleton item layout and white, and replaces the stored reference.
     */
    override fun showLoading() {
        val builder = f.g.a.b.a(recyclerView)
        builder.j(dataAdapter)
        builder.l(R.layout.skeleton_chat_message_item)
        builder.k(R.color.white)
        skeletonScreen = builder.m()
    }
}
