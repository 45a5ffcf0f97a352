/*
 * Shows a searchable list of server members so one can be picked to mention, and returns the
 * choice to the caller as an activity result. The ViewModel is built from the server id and the
 * everyone-mention flag read from the launching intent. Typing in the search view calls
 * searchUsers, and every usersLiveData emission refills the MultiTypeAdapter. Clearing the query
 * shows the ViewModel's cached full list again instead of making a new request. Loading, content,
 * empty and failure views come from the base state activity, with a skeleton over the list while
 * loading.
 */
package com.u17173.ark_client_android.page.channel.mention.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.mention.user.viewbinder.ChannelMentionUserViewBinder
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_data.model.ServerUserVm

import app.data.ServiceHub
import com.qmuiteam.qmui.util.QMUIKeyboardHelper as KeyboardHelper
import f.g.a.b as SkeletonBinder
import f.g.a.a as SkeletonScreen
import app.util.StateHolderFactory

import kotlinx.android.synthetic.main.channel_chat_activity_mention_user.*

/**
 * (channel) 提及用户列表页面
 *
 */
@Route(path = "/page/channel/chat/mention/user")
class ChannelMentionUserActivity : BaseStateActivity<ChannelUserMentionViewModel>() {
    private val adapter by lazy { MultiTypeAdapter() }

    private lateinit var linearLayoutManager: LinearLayoutManager

    // If the intent or the extra is missing, an empty server id is passed to the ViewModel
    // unchanged.
    private val serverId by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }

    // Defaults to true, so the ViewModel puts its everyone entry first in the full list unless the
    // caller passes false.
    private val hasMentionEveryone by lazy {
        intent?.getBooleanExtra("has_mention_everyone", true) ?: true
    }
    //骨架屏
    private var skeletonScreen: SkeletonScreen? = null

    private lateinit var etUsername: EditText

    override fun getLayoutId(): Int {
        return R.layout.channel_chat_activity_mention_user
    }

    override fun getViewModel(): ChannelUserMentionViewModel? {

        // A factory is needed because the ViewModel takes constructor arguments that a no-argument
        // factory cannot supply.
        return ViewModelProvider(this, ChannelUserMentionViewModelFactory(
                ServiceHub.getInstance().serverRepository,
                serverId,
                hasMentionEveryone
        ))[ChannelUserMentionViewModel::class.java]
    }

    override fun observerEvent() {

    }

    override fun initView() {
        // Tapping a member puts its id, username and avatar into a result intent and closes the
        // page. Each of the three values falls back to an empty string when it is null.
        adapter.register(ServerUserVm::class.java, ChannelMentionUserViewBinder {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("userId", it.id ?: "")
            intent.putExtra("username", it.username ?: "")
            intent.putExtra("userAvatar", it.avatar ?: "")
            setIntent(intent)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })

        // 搜索框
        val mSearchView = svSearchUsername
        mSearchView.queryHint = "搜索成员"
        // search_src_text, search_plate and search_mag_icon are the appcompat SearchView's
        // internal view ids, looked up here to restyle its text field, its plate background and
        // its icon.
        etUsername = mSearchView.findViewById(R.id.search_src_text)
        // 设置提示文字颜色
        etUsername.setHintTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
        etUsername.textSize = 15f
        mSearchView.findViewById<View>(R.id.search_plate).background = null
        //搜索图标
        mSearchView.isFocusable = false
        mSearchView.findViewById<ImageView>(R.id.search_mag_icon).setImageResource(R.drawable.memeber_search_icon)
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rvMember.layoutManager = linearLayoutManager
        rvMember?.adapter = adapter


    }

    override fun registerEvent() {
        //返回
        tvCancel.setOnClickListener { this.finish() }
        //搜索
        svSearchUsername.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    // 2：内容状态
                    if (mViewModel?.viewState?.value != 2) {
                        showContent()
                    }
                    // Reuses users, which the empty-query load fills with everyone first when
                    // allowed, so no request is sent. If that first load has not finished yet,
                    // this list may still be empty.
                    mViewModel?.usersLiveData?.value = mViewModel?.users
                } else {
                    // Each call marks the state as loading and starts a numbered search, and only
                    // the newest search posts its results. A search that returns no members
                    // switches to the empty state and leaves the list as it was.
                    mViewModel?.searchUsers(newText?.trim() ?: "")
                }
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
    }

    override fun unregisterEvent() {

    }

    override fun observerData() {
        super.observerData()
        mViewModel?.usersLiveData?.observe(this, androidx.lifecycle.Observer {
            // Every emission replaces all of the adapter's items and redraws the whole list.
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers a state holder built around rvMember for the loading, empty and failure views.
        setHolder(StateHolderFactory.instance().create(rvMember))
    }

    override fun showLoading() {
        // Builds the skeleton over rvMember with the adapter, the skeleton_member_item layout and
        // the white colour. showContent, showEmpty and showLoadFailed each call a() on the
        // instance kept here.
        skeletonScreen = SkeletonBinder.a(rvMember)
                .j(adapter)
                .l(R.layout.skeleton_member_item)
                .k(R.color.white)
                .m()
    }

    override fun showContent() {
        super.showContent()
        // The safe call makes this do nothing when showLoading has never run.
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

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard the search view may have opened whenever the page is paused.
        if (KeyboardHelper.isKeyboardVisible(this)) {
            KeyboardHelper.hideKeyboard(svSearchUsername)
        }
    }

}
