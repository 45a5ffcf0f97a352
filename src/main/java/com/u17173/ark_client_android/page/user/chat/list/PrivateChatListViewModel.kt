package com.u17173.ark_client_android.page.user.chat.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.net.launchSafely
import app.remote.api.UserService
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.list.BaseListViewModel
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.u17173.ark_client_android.compoent.busevent.BusMutableLiveData
import com.u17173.ark_client_android.page.user.mine.PrivateChatItemViewBinder
import com.u17173.ark_data.enumtype.LoadDataType
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.model.MetaData
import com.u17173.ark_data.model.NotificationPrivateChatMessage
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.PrivateChatVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

class PrivateChatListViewModel(private val mService: UserService) : BaseListViewModel() {

    private var chatList: MutableList<PrivateChatVm> = mutableListOf()
    private var metaData: MetaData = MetaData()
    val pageLiveData = MutableLiveData<LoadPageDataInfo<PrivateChatVm>>()
    var newMessageLiveData = BusMutableLiveData<PrivateChatVm>()
    var changeLiveData = MutableLiveData<ChangeItemInfo<PrivateChatVm>>()
    var unreadCountLiveData = MutableLiveData<Int>()

    val chats: List<PrivateChatVm>
        get() = chatList

    fun pinChat(privateChatVm: PrivateChatVm) {
        launchSafely(dispatcher = Dispatchers.IO, block = {
            mService.requestPasswordToken(privateChatVm.userId);
            newMessageLiveData.postValue(privateChatVm)
        }, error = {
            newMessageLiveData.postValue(null)
        })
    }

    fun clearUnread(id: String) {
        viewModelScope.launch(Dispatchers.Default) {
            val pair = findChatIndex(id);
            if (pair != null) {
                // LiveData.value may only be set on the main thread, so the search runs on Default
                // and the update runs here.
                withContext(Dispatchers.Main) {
                    // The old count is published before zeroing so observers know how many were
                    // cleared.
                    unreadCountLiveData.value = pair.second.unreadChatMessageCount
                    pair.second.unreadChatMessageCount = 0;
                    changeLiveData.value = ChangeItemInfo(
                        pair.first,
                        pair.second,
                        2,
                        PrivateChatItemViewBinder.UnreadPayload()
                    );
                }
            }
        }
    }

    fun unpinChat(privateChatVm: PrivateChatVm) {
        launchSafely(dispatcher = Dispatchers.IO, block = {
            mService.getCaptcha(privateChatVm.userId);
            newMessageLiveData.postValue(privateChatVm)
        }, error = {
            newMessageLiveData.postValue(null)
        })
    }

    /**
     * Returns the index and item of the first chat whose id matches, or null.
     */
    private fun findChatIndex(id: String): Pair<Int, PrivateChatVm>? {
        for ((index, chat) in chatList.withIndex()) {
            if (chat.id == id) {
                return Pair<Int, PrivateChatVm>(index, chat)
            }
        }
        return null;
    }

    override fun onLoadData() {
        // The list and both cursors are cleared before the request, so it always asks for the
        // first page.
        chatList.clear();
        metaData.after = null;
        metaData.before = null;
        launchSafely(dispatcher = Dispatchers.IO, block = {
            applyPage(0, mService.getPrivateChats(metaData.after, metaData.before))
        }, error = {
            applyPage(0, null)
        })
    }

    override fun onLoadMore() {
        launchSafely(dispatcher = Dispatchers.IO, block = {
            applyPage(2, mService.getPrivateChats(metaData.after, metaData.before))
        }, error = {
            applyPage(2, null)
        })
    }

    override fun onRefresh() {
        chatList.clear();
        metaData.after = null;
        metaData.before = null;
        launchSafely(dispatcher = Dispatchers.IO, block = {
            applyPage(1, mService.getPrivateChats(metaData.after, metaData.before))
        }, error = {
            applyPage(1, null)
        })
    }

    override fun onRetry() {
        onLoadData()
    }

    private fun applyPage(@LoadDataType loadDataType: Int, pageChats: PageVm<PrivateChatVm>?) {
        // A null page or empty datas adds nothing, but the page is still posted below.
        if (pageChats?.datas.isNullOrEmpty().not()) {
            chatList.addAll(pageChats?.datas!!);
        }

        // 首次加载、刷新时，分页数据使用完整的列表数据
        if (loadDataType != 2 && pageChats != null) {
            // For first load and refresh the posted page carries the whole accumulated list (the
            // same instance as chatList), while load-more (type 2) posts only the newly fetched
            // items.
            pageChats.datas = chatList
        }


        // On failure this resets the cursor to null, so the next load-more sends the same null
        // cursors as a first load.
        metaData.after = pageChats?.after
        pageLiveData.postValue(LoadPageDataInfo(loadDataType, pageChats))
    }


    fun handleNotification(
        notificationMessage: NotificationPrivateChatMessage,
        callback: (oldIndex: Int, newIndex: Int) -> Unit
    ) {
        var newChat: PrivateChatVm? = null;
        // -1 marks "not found". These locals are captured and written by the coroutine below.
        var oldIndex: Int = -1;
        viewModelScope.launch(Dispatchers.Default) {
            val pair = findChatIndex(notificationMessage.channel.id ?: "")
            if (pair != null && pair.second.id == notificationMessage.channel.id) {
                pair.second.latestMessageContent = notificationMessage.content
                newChat = pair.second;

                // Unread only grows when this channel is not the one cached as currently open.
                if (CacheProvider.getInstance().globalCache.get("private_open_chat_channel_id") != pair.second.id) {
                    pair.second.unreadChatMessageCount = pair.second.unreadChatMessageCount + 1
                }
                oldIndex = pair.first
            }

            if (newChat == null) {
                newChat = PrivateChatVm(
                    notificationMessage.channel.id ?: "",
                    notificationMessage.content,
                    notificationMessage.user.username ?: "",
                    notificationMessage.user.avatar ?: "",
                    notificationMessage.user.id ?: "",
                    if (CacheProvider.getInstance().globalCache.get("private_open_chat_channel_id") != notificationMessage.channel.id) 1 else 0
                )
            }

            withContext(Dispatchers.Main) {
                if (newChat != null) {
                    // 根据最新的消息显示去更新
                    if (viewState.value != 2) {
                        // The value is set only when it differs, to avoid notifying observers
                        // again with the same state.
                        viewState.value = 2
                    }

                    // 刚好在头部的不用移动
                    if (oldIndex != 0) {
                        if (oldIndex != -1) {
                            chatList.removeAt(oldIndex)
                        }

                        chatList.add(0, newChat!!)
                    }

                    if (oldIndex != -1) {
                        // The new index is clamped to the last position. For example, with
                        // oldIndex 2 in a list of 5, the chat moves to 0 and the callback gets (0,
                        // 3). With oldIndex 0 in a one-item list it gets (0, 0).
                        callback(0, min(oldIndex + 1, chatList.size - 1))
                    } else {
                        // -1 means the chat was not in the list before and was only inserted at
                        // the head.
                        callback(0, -1)
                    }
                }
            }
        }
    }

    fun removeChat(id: String) {
        launchSafely(Dispatchers.Default, block = {
            val pair = findChatIndex(id)
            if (pair != null) {
                withContext(Dispatchers.Main) {
                    chatList.removeAt(pair.first)
                    changeLiveData.value = ChangeItemInfo(pair.first, pair.second, 1)
                }
            }
        })
    }

    class Factory(private val mService: UserService) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Unchecked cast: this always builds a PrivateChatListViewModel, whatever modelClass
            // is.
            return PrivateChatListViewModel(mService) as T
        }
    }
}
