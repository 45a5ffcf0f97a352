/*
 * Shows the users who reacted to one message with one emoji, paging them through a view model
 * built from the shared message repository. The arguments set in create feed the lazy ids,
 * onResume starts the first load once, and observerData sends each page result to the base list's
 * success or failure callback while keeping a local copy of the rows. Tapping a row posts a
 * MessageEmojiEvent and removes that row from the local list and the adapter.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user.list

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.bus.EventBus
import app.chat.events.MessageEmojiEvent
import app.data.ServiceHub
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.BaseListFragment
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.reaction.user.list.viewbinder.ReactionUserViewBinder
import com.u17173.ark_data.vm.ReactionUserVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserReactionListFragment : BaseListFragment<UserReactionListViewModel>() {
    companion object Factory {
        /**
         * Stores the ids under the same keys that emojiId and messageId read back; a fragment
         * built without create gets empty strings for both.
         */
        fun create(emojiId: String, messageId: String): UserReactionListFragment {
            val fragment = UserReactionListFragment()
            val bundle = Bundle()
            bundle.putString("emoji_id_params", emojiId)
            bundle.putString("message_id_params", messageId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * emoji id
     */
    private val emojiId by lazy {
        arguments?.getString("emoji_id_params") ?: ""
    }

    /**
     * message id
     */
    private val messageId by lazy {
        arguments?.getString("message_id_params") ?: ""
    }

    /**
     * 是否请求过数据
     */
    private var dataRequested = false

    /**
     * 表情用户列表
     */
    private var reactionUsers: MutableList<ReactionUserVm> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.channel_chat_fragment_reaction_user_list

    override fun getViewModel(): UserReactionListViewModel? {
        val messageRepository = ServiceHub.getInstance().messageRepository
        // The factory receives messageId before emojiId, so the lazy argument values are read here
        // on first use.
        val viewModelFactory = UserReactionListViewModelFactory(messageRepository, messageId, emojiId)
        return ViewModelProvider(this, viewModelFactory).get(UserReactionListViewModel::class.java)
    }

    override fun observerData() {
        super.observerData()
        // type: 0 initial load, 1 refresh, 2 load more
        mViewModel?.pageData?.observe(this) {
            // A null pageData means the request failed, and the failure callback for the same type
            // runs; a type other than 0, 1 or 2 is ignored in both branches.
            val pageData = it.pageData
            if (pageData != null) {
                when (it.type) {
                    0 -> {
                        // A full load or refresh replaces reactionUsers, because removeUser uses
                        // an index in this list as the adapter position.
                        reactionUsers = (it.pageData?.datas ?: emptyList()).toMutableList()
                        initLoadSucceed(reactionUsers, pageData.isLastPage, pageData.isFirstPage)
                    }
                    1 -> {
                        reactionUsers = (it.pageData?.datas ?: emptyList()).toMutableList()
                        refreshSucceed(reactionUsers, pageData.isLastPage)
                    }
                    2 -> {
                        // Load more appends only the new page to reactionUsers and hands just that
                        // page to the base class, so the local list keeps matching the adapter's
                        // order.
                        val pageDatas = it.pageData?.datas ?: arrayListOf()
                        reactionUsers.addAll(pageDatas)
                        loadMoreSucceed(pageDatas, pageData.isLastPage)
                    }
                }
            } else {
                when (it.type) {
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
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 首次请求数据
        if (!dataRequested && !isHidden) {
            mViewModel?.onLoadData()
            // The flag stops later resumes from reloading; if the fragment is hidden at its first
            // resume, loading waits for a later resume while visible.
            dataRequested = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun registerEvent() {
        super.registerEvent()
    }

    override fun unregisterEvent() = Unit

    override fun observerEvent() = Unit

    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        // The event is posted only when the tapped row has an emoji, but the row is removed in
        // either case.
        rvAdapter.register(ReactionUserVm::class.java, ReactionUserViewBinder {
            // 通知消息回应
            it.emoji?.run {
                EventBus.get(MessageEmojiEvent::class.java).post(MessageEmojiEvent(messageId, this))
            }
            removeUser(it)
        })
    }

    private fun removeUser(reactionUserVm: ReactionUserVm) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                // Rows are matched by id, and only the first match is removed; if no id matches,
                // the list and adapter stay unchanged.
                reactionUsers.forEachIndexed { index, item ->
                    if ((item as? ReactionUserVm)?.id == reactionUserVm.id) {
                        reactionUsers.removeAt(index)
                        withContext(Dispatchers.Main){
                            dataAdapter.notifyItemRemoved(index)
                        }
                        // stop iterating: the list was just modified
                        return@withContext
                    }
                }
            }
        }
    }
}
