/*
 * Leaves loading to PrivateChatListViewModel and turns its LiveData into list calls.
 * pageLiveData's type selects first load, refresh or load-more, and changeLiveData removes or
 * rebinds one row by position. Notifications go through handleNotification, whose callback swaps
 * in the view model's chats before notifying the adapter. The toolbar's left icon pops the
 * navigation back stack.
 */
package com.u17173.ark_client_android.page.user.chat.list

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.chat.events.IdEvent
import app.chat.events.IdRefEvent
import app.chat.events.PrivateChatNotificationEvent
import app.chat.send.NotifyHelper
import app.data.ServiceHub
import app.data.UserSession
import app.navigation.page.ChatRouter
import chat.socket.SocketManager
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.BaseListFragment
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.user.mine.PrivateChatItemViewBinder
import com.u17173.ark_data.vm.PrivateChatVm

/**
 * The user's private chats (私信) in the main page's chat host, newest first with their unread counts. A tap opens the
 * chat (ChatRouter) and clears its count. The user channel's notifications move a chat to the top (or add it); the
 * chat page's events refresh the list (IdRefEvent) or drop a deleted chat (IdEvent).
 */
class PrivateChatListFragment : BaseListFragment<PrivateChatListViewModel>() {

    override fun getLayoutId(): Int = R.layout.user_fragment_private_chat_list

    /**
     * Scoped to this fragment, so the list survives configuration changes but not leaving the
     * fragment.
     */
    override fun getViewModel(): PrivateChatListViewModel = ViewModelProvider(
        this, PrivateChatListViewModel.Factory(ServiceHub.getInstance().userRepository)
    )[PrivateChatListViewModel::class.java]

    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        rvAdapter.register(PrivateChatVm::class.java, PrivateChatItemViewBinder { chat ->
            mViewModel?.clearUnread(chat.id)
            ChatRouter.openChat(chat.id, chat.userId, chat.username, "", chat.avatar)
        })
    }

    override fun initView() {
        super.initView()
        // the notifications come on the user's own topic: joined with its handlers once per connection
        if (SocketManager.chatChannel?.getChannel(UserSession.getUserId() ?: "") == null) {
            NotifyHelper.bindAlias()
        }
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.pageLiveData?.observe(viewLifecycleOwner, Observer { page ->
            val data = page.pageData
            // A page whose after is null is the last one, so no further load-more follows.
            val isLastPage = data?.after == null
            when (page.type) {
                // Type 0 is the first load, 1 a refresh and any other value a load-more. A null
                // pageData counts as a failure in each case.
                0 -> if (data == null) initLoadFailed() else initLoadSucceed(data.datas, isLastPage, true)
                1 -> if (data == null) refreshFailed() else refreshSucceed(data.datas, isLastPage)
                else -> if (data == null) loadMoreFailed() else loadMoreSucceed(data.datas, isLastPage)
            }
        })
        mViewModel?.changeLiveData?.observe(viewLifecycleOwner, Observer { change ->
            if (change.type == 1) {
                dataAdapter.notifyItemRemoved(change.pos)
            } else {
                dataAdapter.notifyItemChanged(change.pos, change.payload)
            }
        })
    }

    override fun observerEvent() {
        f.m.a.a.b(PrivateChatNotificationEvent::class.java).a(viewLifecycleOwner, Observer { event ->
            mViewModel?.handleNotification(event.message) { _, newIndex ->
                dataAdapter.items = mViewModel?.chats ?: emptyList()
                // -1 means the chat was not listed and now sits at the top. Otherwise every row
                // from 0 through newIndex is rebound; with 3, that is rows 0 to 3.
                if (newIndex == -1) {
                    dataAdapter.notifyItemInserted(0)
                } else {
                    dataAdapter.notifyItemRangeChanged(0, newIndex + 1)
                }
            }
        })
        f.m.a.a.b(IdRefEvent::class.java).a(viewLifecycleOwner, Observer {
            // Any IdRefEvent reloads the whole list, and its id is not read.
            mViewModel?.onRefresh()
        })
        f.m.a.a.b(IdEvent::class.java).a(viewLifecycleOwner, Observer { event ->
            mViewModel?.removeChat(event.channelId)
        })
    }

    override fun registerEvent() {
        super.registerEvent()
        requireView().findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            findNavController().popBackStack()
        }
    }

    override fun unregisterEvent() {
    }
}
