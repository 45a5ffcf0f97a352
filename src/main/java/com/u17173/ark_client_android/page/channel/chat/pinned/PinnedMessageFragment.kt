/*
 * Shows a channel's pinned messages in a paged list. The list's view model is taken from the chat
 * destination's back stack entry. Page results reach pinnedObserver and are routed by load type to
 * the base class's success or failure handlers. After the first load, the message named by the
 * aroundId argument is highlighted. Tapping a message stores it in selectedMessage and opens a
 * bottom sheet whose choices post a jump event and pop back, unpin through the view model, or just
 * dismiss.
 */
package com.u17173.ark_client_android.page.channel.chat.pinned

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.BaseListNavigationFragment
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.ChatItemMidDecoration
import com.u17173.ark_client_android.compoent.dispatch.MessageActionDispatcher
import app.chat.events.MessageTimeEvent as JumpToMessageEvent
import app.chat.events.MessageRefEvent as MessageActionEvent
import app.chat.events.MessageIdRefEvent as MoreReactionEvent
import app.chat.events.MessageEvent as PinnedMessageClickEvent
import app.chat.events.MessageEmojiEvent as ReactionClickEvent
import app.chat.events.MessageVmRefEvent as ReactionUpdatedEvent
import app.message.rule.MessageViewHolderShowRule as MessageBinderConfig
import app.message.click.NavigationMessageClickListener as MessageItemHandler
import app.channel.chat.user.viewholder.NicknameTimeViewHolder as PinnedMessageMenu
import com.u17173.ark_client_android.page.channel.chat.reaction.more.MoreReactionEmojiDialogFragment
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageFileViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageImageViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageStickerViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemPinnedViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemWelcomeViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageTextViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageVideoViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.model.LoadPageDataInfo
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PinnedVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.SystemRemindVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.VideoVm
import app.ark.client.core.dialog.DialogHelper
import app.util.ToastUtils as ToastUtil
import f.k.a.h_2
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class PinnedMessageFragment : BaseListNavigationFragment<PinnedMessageViewModel>() {
    @JvmField
    var skeletonLoader: f.g.a.a? = null
    /**
     * Created on the first findCachedView call, this maps view ids to the views found for them and
     * is emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The dispatcher is created on the first message-action event; each event's message is handed
     * to it along with a weak reference to the current context.
     */
    private val actionStateLazy: Lazy<MessageActionDispatcher> =
            lazy { MessageActionDispatcher() }
    val actionState by actionStateLazy

    // The view model is shared with the chat screen through its back stack entry
    private val viewModelLazy: Lazy<PinnedMessageViewModel> =
            lazy(mode = LazyThreadSafetyMode.NONE, initializer = {
                createViewModelLazy(
                        viewModelClass = PinnedMessageViewModel::class,
                        storeProducer = { findNavController().getBackStackEntry(R.id.chatFragment).viewModelStore },
                        factoryProducer = { PinnedMessageViewModelFactory.instance }).value
            })
    private val pinnedViewModel by viewModelLazy

    /**
     * True only when arguments exist and carry hasMessageMangerPermission; onMessageSelected uses
     * it to decide whether the unpin option is offered.
     */
    private val pinnedFlagLazy: Lazy<Boolean> =
            lazy { arguments?.let { PinnedMessageFragmentArgs.fromBundle(it).hasMessageMangerPermission } ?: false }
    val isPinnedArgEnabled by pinnedFlagLazy

    private val channelNameLazy: Lazy<String?> =
            lazy { arguments?.let { PinnedMessageFragmentArgs.fromBundle(it).channelTitle } }
    val channelName by channelNameLazy

    /**
     * Id of the message to highlight after the first load; a null or empty value makes
     * highlightPinnedMessage do nothing.
     */
    private val highlightIdLazy: Lazy<String?> =
            lazy { arguments?.let { PinnedMessageFragmentArgs.fromBundle(it).aroundId } }
    val highlightId by highlightIdLazy

    private val decorationStateLazy: Lazy<MessageItemHandler> = lazy { MessageItemHandler() }
    val decorationState by decorationStateLazy

    /**
     * One rule object, built around PinnedMessageMenu and decorationState, is shared by every view
     * binder registered in registerItemViewBinder.
     */
    private val messageBinderLazy: Lazy<MessageBinderConfig> = lazy {
        MessageBinderConfig(PinnedMessageMenu::class.java, decorationState, "", "", 0)
    }
    val messageBinder by messageBinderLazy

    override fun getLayoutId(): Int = R.layout.channel_chat_fragment_message_pinned

    override fun getViewModel(): PinnedMessageViewModel = pinnedViewModel

    // Load type: 0 initial load, 1 refresh, 2 load more
    private val pinnedObserverLazy: Lazy<Observer<LoadPageDataInfo<MessageVm>>> = lazy {
        // A null pageData is ignored entirely, a null datas list counts as a failure of the same
        // load type, and types outside 0 to 2 do nothing.
        Observer<LoadPageDataInfo<MessageVm>> { info ->
            info.pageData?.let { pageData ->
                pageData.datas?.also {
                    when (info.type) {
                        0 -> initLoadSucceed(it, pageData.isLastPage, pageData.isFirstPage)
                        1 -> refreshSucceed(it, pageData.isLastPage)
                        2 -> loadMoreSucceed(it, pageData.isLastPage)
                    }
                } ?: run {
                    when (info.type) {
                        0 -> initLoadFailed()
                        1 -> refreshFailed()
                        2 -> loadMoreFailed()
                    }
                }
            }
        }
    }
    private val pinnedObserver by pinnedObserverLazy
    /**
     * Message tapped most recently; the bottom sheets read it when a choice is made, so
     * onMessageSelected sets it before showing a sheet.
     */
    private var selectedMessage: MessageVm? = null

    /**
     * Highlighting runs only after super has placed the first page in the adapter, because the
     * found message's pos is used to refresh its row.
     */
    override fun initLoadSucceed(data: List<Any>, isLastPage: Boolean, isFirstPage: Boolean) {
        super.initLoadSucceed(data, isLastPage, isFirstPage)
        highlightPinnedMessage()
    }

    override fun initView() {
        // The id is handed to the view model before super.initView() runs, so it is set ahead of
        // the base class's setup.
        pinnedViewModel.setHighlightMessageId(highlightId)
        super.initView()
        h_2.h0(this).apply {
            K(true)
            b0(true)
            C()
        }
        // The toolbar title is the channel name prefixed with #; the !! assumes the layout
        // contains toolbarPinned.
        findCachedView<TextView>(R.id.toolbarPinned)!!.text = "#$channelName"

        // Continuous messages get no top gap, others a 24dp gap
        recyclerView?.addItemDecoration(ChatItemMidDecoration { position, itemPos, _ ->
            val itemCount = dataAdapter.itemCount
            if (position >= 0 && itemCount >= position) {
                // Items that are not MessageVm also get the 24dp gap.
                val msg = dataAdapter.items[position] as? MessageVm
                if (msg != null && msg.continuous) {
                    itemPos.top = ScreenUtil.dp2px(0f)
                } else {
                    itemPos.top = ScreenUtil.dp2px(24f)
                }
            }
        })
    }

    override fun observerData() {
        // Page results go through pinnedObserver, which onPause removes again.
        mViewModel?.getLoadPageData()?.observe(this, pinnedObserver)
        // Type 0 inserts and type 1 removes a row at info.pos; any other type is ignored, and the
        // adapter's item list is not touched here.
        mViewModel?.getItemChanges()?.observe(this, Observer<ChangeItemInfo<MessageVm>> { info ->
            when (info.type) {
                0 -> dataAdapter.notifyItemInserted(info.pos)
                1 -> dataAdapter.notifyItemRemoved(info.pos)
            }
        })
    }

    override fun observerEvent() {
        // A tap on a pinned message leads to one of the bottom sheets through onMessageSelected.
        f.m.a.a.b(PinnedMessageClickEvent::class.java).a(this, Observer {
            onMessageSelected(it.messageVm)
        })
        f.m.a.a.b(MessageActionEvent::class.java).a(this, Observer { event ->
            findNavController().currentDestination?.takeIf { it.id == R.id.pinnedMessageFragment }?.also {
                actionState.dispatch(WeakReference(requireContext()), event.message)
            }
        })
        f.m.a.a.b(MoreReactionEvent::class.java).a(this, Observer { event ->
            findNavController().currentDestination?.takeIf { it.id == R.id.pinnedMessageFragment }?.also {
                // The dialog receives the message id and the view model's emoji list and is shown
                // in the child fragment manager.
                DialogHelper.show(MoreReactionEmojiDialogFragment.newInstance(event.messageId, pinnedViewModel.getEmojis()),
                        childFragmentManager)
            }
        })
        f.m.a.a.b(ReactionUpdatedEvent::class.java).a(this, Observer { event ->
            lifecycleScope.launch {
                dataAdapter.notifyItemChanged(event.message.pos, BaseMessageViewHolder.ReservedPlaceholder())
            }
        })
        f.m.a.a.b(ReactionClickEvent::class.java).a(this, Observer { event ->
            findNavController().currentDestination?.takeIf { it.id == R.id.pinnedMessageFragment }?.also {
                pinnedViewModel.addReaction(event.messageId, event.emoji)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Only the page-data observer is removed here; the item-change observer stays registered.
        mViewModel?.getLoadPageData()?.also {
            it.removeObserver(pinnedObserver)
        }
    }

    override fun registerEvent() {
        super.registerEvent()
        // The back icon pops this destination off the navigation back stack.
        findCachedView<ImageView>(R.id.toolbarLeftIcon)!!.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Maps each message model class to its binder; a model class that is not registered here has
     * no binder in the adapter.
     */
    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        rvAdapter.register(FileVm::class.java, MessageFileViewBinder(messageBinder))
        rvAdapter.register(ImageVm::class.java, MessageImageViewBinder(messageBinder))
        rvAdapter.register(TextVm::class.java, MessageTextViewBinder(messageBinder))
        rvAdapter.register(VideoVm::class.java, MessageVideoViewBinder(messageBinder))
        rvAdapter.register(PinnedVm::class.java, MessageSystemPinnedViewBinder(messageBinder))
        rvAdapter.register(StickerVm::class.java, MessageStickerViewBinder(messageBinder))
        rvAdapter.register(SystemRemindVm::class.java, MessageSystemWelcomeViewBinder(messageBinder))
    }

    override fun showContent() {
        super.showContent()
        // The loader stored by showLoading is acted on whenever content, empty or failure state is
        // shown; it stays null if showLoading never ran.
        skeletonLoader?.a()
    }

    override fun showEmpty() {
        super.showEmpty()
        skeletonLoader?.a()
    }

    override fun showLoadFailed() {
        super.showLoadFailed()
        skeletonLoader?.a()
    }

    override fun showLoading() {
        // Builds a skeleton over recyclerView from the data adapter, the
        // skeleton_chat_message_item layout and the white color, then keeps the result in
        // skeletonLoader.
        skeletonLoader = f.g.a.b.a(recyclerView).apply {
            j(dataAdapter)
            l(R.layout.skeleton_chat_message_item)
            k(R.color.white)
        }.m()
    }

    fun highlightPinnedMessage() {
        // Example: an aroundId found at pos 3 marks that MessageVm highlighted and refreshes row 3
        // with a ReservedPlaceholderAlt payload; if no message is found, a toast says the viewed
        // pinned message is no longer pinned.
        if (!highlightId.isNullOrEmpty()) {
            mViewModel?.findMessage(highlightId!!)?.also {
                it.highlight = true
                dataAdapter.notifyItemChanged(it.pos, BaseMessageViewHolder.ReservedPlaceholderAlt())
            } ?: run {
                ToastUtil.showMessage("查看的置顶消息已被取消")
            }
        }
    }

    override fun unregisterEvent() {
        h_2.f(this)
    }

    fun showJumpSheet() {
        // Sheet offering only jump and cancel, used when the manager permission flag is false.
        QMUIBottomSheet.BottomListSheetBuilder(context).apply {
            setGravityCenter(true)
            addItem("跳转")
            addItem("取消")
            setOnSheetItemClickListener(QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener { dialog, v, pos, tag ->
                if (pos == 0) {
                    selectedMessage?.also {
                        f.m.a.a.b(JumpToMessageEvent::class.java)
                                .post(JumpToMessageEvent(it.id, it.time?.createTime ?: 0L))
                        findNavController().popBackStack()
                    }
                }
                dialog?.dismiss()
            })
        }.build().show()
    }

    fun onMessageSelected(messageVm: MessageVm) {
        selectedMessage = messageVm
        // Example: opened with hasMessageMangerPermission true, a tap offers jump, unpin and
        // cancel; with false, only jump and cancel are offered.
        if (isPinnedArgEnabled) {
            showPinnedActionSheet()
        } else {
            showJumpSheet()
        }
    }

    fun showPinnedActionSheet() {
        QMUIBottomSheet.BottomListSheetBuilder(context).apply {
            setGravityCenter(true)
            addItem("跳转")
            addItem("取消置顶")
            addItem("取消")
            setOnSheetItemClickListener(QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener { dialog, v, pos, tag ->
                selectedMessage?.also {
                    // Positions follow the order items were added: 0 jumps, 1 unpins, 2 cancels.
                    when (pos) {
                        0 -> {
                            // Posts the same jump event as showJumpSheet, closes the sheet, then
                            // pops this destination.
                            f.m.a.a.b(JumpToMessageEvent::class.java)
                                    .post(JumpToMessageEvent(it.id, it.time?.createTime ?: 0L))
                            dialog?.dismiss()
                            findNavController().popBackStack()
                        }
                        1 -> {
                            dialog?.dismiss()
                            // Unpinning is left to the view model with the stored message, and
                            // this screen stays open.
                            pinnedViewModel.unpinMessage(it)
                        }
                        2 -> dialog?.dismiss()
                    }
                }
            })
        }.build().show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache drops views from the destroyed hierarchy, so a recreated view is
        // looked up again instead of being served stale references.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks the id up in viewCache and falls back to findViewById on the current root, caching the
     * result. Returns null when the fragment has no view, and a cached null is looked up again on
     * the next call. The cast to T is unchecked, so the caller's type must match the real view.
     */
    fun <T : View?> findCachedView(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()
        var view: View? = viewCache!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view as T?
    }
}
