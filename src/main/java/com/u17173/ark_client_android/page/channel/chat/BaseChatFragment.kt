/*
 * Shows a channel's messages in a RecyclerView through a MultiTypeAdapter and drives the input
 * area through an InputController and the panel view model that subclasses supply. Data enters
 * from the message view model's LiveData: page loads, single inserts, item changes, unread counts,
 * quotes and edits. Each of these becomes an adapter notify call and a scroll decision that reads
 * linearLayoutManager. Taps and bus events from message rows go the other way, through
 * observerEvent, into view model calls. The started flag, set only between onStart and onStop,
 * makes every bus handler registered here drop its event while the page is not started. Views are
 * looked up once and kept in viewCache and lazy fields, so setup must run after the view exists.
 */
package com.u17173.ark_client_android.page.channel.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.ark.client.core.dialog.DialogHelper
import app.chat.events.EmojiEvent
import app.chat.events.EmojiHolder
import app.chat.events.MessageEmojiEvent
import app.chat.events.MessageIdHolder
import app.chat.events.MessageIdRefEvent
import app.chat.events.MessageRefEvent
import app.chat.events.MessageVmRefEvent
import app.chat.events.PendingSendHolder
import app.chat.events.PicMessageEvent
import app.chat.events.StickerHolder
import app.ui.image.ImageEngineProvider
import app.navigation.page.ChannelDownloadRoute
import app.navigation.page.ChannelVideoRoute
import app.chat.quote.QuoteDialog
import app.chat.input.InputController
import app.data.ServiceHub
import app.chat.input.PanelManager as InputViewModel
import app.imagepreview.ImagePreviewer
import app.message.rule.MessageViewHolderShowRule
import app.net.Analytics
import app.net.ImageUrls
import app.net.requestStoragePermission
import app.net.PlatformConfigs
import app.util.DebugLog
import app.util.FileUtils
import app.util.SizeFormatter
import app.util.ToastUtils
import app.ark.common.util.UriUtils
import app.bus.EventBus
import com.syvonia.scaffold.common.config.bus.ScaffoldBus as EventRegistry
import f.g.a.b as SkeletonFactory
import f.g.a.a as SkeletonScreen
import com.drakeet.multitype.MultiTypeAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.list.BaseListNavigationFragment
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.compoent.edittext.MentionEditText
import com.u17173.ark_client_android.page.channel.chat.message.BaseChatMessageViewModel
import com.u17173.ark_client_android.page.channel.chat.panel.InputViewGroup
import com.u17173.ark_client_android.page.channel.chat.panel.StickerPanel
import com.u17173.ark_client_android.page.channel.chat.reaction.more.MoreReactionEmojiDialogFragment
import com.u17173.ark_client_android.page.channel.chat.sticker.StickerViewModel
import com.u17173.ark_client_android.page.channel.chat.sticker.StickerViewModelFactory
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageFileViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageImageViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageStickerViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemPinnedViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemWelcomeViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageTextViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageVideoViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MultipleSelectAdapter
import com.u17173.ark_client_android.page.channel.chat.viewbinder.fastphrase.FastPhraseAdapter
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.SendFileMessageParams
import com.u17173.ark_data.model.SendStickerMessageParams
import com.u17173.ark_data.model.SendTextMessageParams
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PinnedVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.SystemRemindVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.VideoVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

abstract class BaseChatFragment<T : BaseChatMessageViewModel> : BaseListNavigationFragment<T>() {

    /**
     * Set true in onStart and false in onStop; isStarted returns it, and each handler in
     * observerEvent returns early while it is false.
     */
    private var started = false

    /**
     * Assigned in getLayoutManager from the base list's layout manager; every scroll helper here
     * reads it, so none of them may run before the list has asked for its layout manager.
     */
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Built anew by each showLoading call; showContent, showEmpty and showLoadFailed call a() on
     * it, and all three skip it while it is still null.
     */
    private var skeletonScreen: SkeletonScreen? = null

    /**
     * Maps a view id to the view found for it under the fragment's root; created on first use by
     * findCachedView and emptied by clearViewCache when the view is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The page's one view, set up once: navigation drops the view of a page that another page covers and asks for a new
     * one on coming back, and gets this one again, so the fields below that hold its views stay right.
     */
    private var chatView: View? = null

    override val keepsView = true

    /**
     * Empty in the base class; subclasses override it with the open channel's id, which every
     * analytics map here carries and the pending-send handler compares against.
     */
    open val channelId: String = ""

    /**
     * Scoped to the chatFragment navigation graph, so every page inside that graph gets the same
     * instance; the factory comes from StickerViewModelFactoryProvider and uses the sticker and
     * upload repositories.
     */
    open val stickerViewModel: StickerViewModel by navGraphViewModels(R.id.chatFragment, StickerViewModelFactoryProvider)

    /**
     * Created on first read by ChatAdapterProvider; showMessageDetail and the picture event
     * handler open previews through it.
     */
    val imageViewer: ImagePreviewer by lazy(ChatAdapterProvider)

    /**
     * The provider returns a MultipleSelectAdapter, and toggleSecondaryLayout and subclasses cast
     * this back to that type to reach selectMode and selectedArray.
     */
    override val dataAdapter: MultiTypeAdapter by lazy(MultipleSelectAdapterProvider)

    /**
     * 用户在当前频道的昵称，发送的消息带上它
     */
    abstract val userAlias: String

    /**
     * 当前频道
     */
    abstract val channel: Channel

    /**
     * 输入面板：软键盘、表情面板与快捷短语面板
     */
    abstract val inputPanel: InputViewModel

    /**
     * The base class reads the panel through this alias, so subclasses only need to override
     * inputPanel.
     */
    val inputViewModel: InputViewModel
        get() = inputPanel

    /**
     * Each of these lazy fields looks up its view under the fragment's view on first read and
     * keeps the result. A read before the view exists stores null for the rest of the fragment's
     * life, so the first read must come after onCreateView.
     */
    val newMessageView: View? by lazy { view?.findViewById<View>(R.id.tvNewMessage) }
    val comeBottomLayout: FrameLayout? by lazy { view?.findViewById<FrameLayout>(R.id.flComeBottom) }
    /**
     * Looks up the same id as inputViewGroup below, read here as a ConstraintLayout for visibility
     * changes.
     */
    val chatRootLayout: ConstraintLayout? by lazy { view?.findViewById<ConstraintLayout>(R.id.inputContainer) }
    val secondaryLayout: RelativeLayout? by lazy { view?.findViewById<RelativeLayout>(R.id.rlChatSecondaryContent) }
    private val stickerPanel: StickerPanel? by lazy { view?.findViewById<StickerPanel>(R.id.inputLayoutStickerPanel) }
    val operationLayout: ViewGroup? by lazy { view?.findViewById<ViewGroup>(R.id.llOperation) }
    val toolbarMaskView: View? by lazy { view?.findViewById<View>(R.id.toolbarMaskView) }

    /**
     * Registered on the adapter in registerEvent; every range insert, whether one new message or a
     * whole older page, reaches the input panel view model through onMessagesInserted.
     */
    private val adapterDataChangedListener by lazy {
        object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inputViewModel.onMessagesInserted()
            }
        }
    }

    /**
     * One scroller, created on first use, is reused by every smoothScrollToPosition call.
     */
    private val smoothScroller by lazy {
        object : LinearSmoothScroller(
            requireContext()
        ) {
            // 指定平滑滚动的速度
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                // The value is milliseconds per pixel, so 1000 pixels take about 100 ms, which is
                // much faster than the default speed.
                return 0.1f
            }

            override fun getVerticalSnapPreference(): Int {
                // 垂直方向上的对齐偏好，此处使用 SNAP_TO_START 表示对齐到顶部，即滚动到当前指定的item位置在recyclerView的最顶部
                return SNAP_TO_START
            }
        }
    }

    /**
     * Added in registerEvent. On each scroll step it first shows or hides the come-to-bottom
     * button, and then checks whether the first new message has come into view.
     */
    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateNewMessageTip(dy)
                scrollToNewMessage()
            }
        }
    }

    /**
     * Uses the same id as chatRootLayout; the InputController needs it as an InputViewGroup.
     */
    val inputViewGroup: InputViewGroup? by lazy { view?.findViewById<InputViewGroup>(R.id.inputContainer) }

    /**
     * Built on first use from the input group, the edit text found through findCachedView and the
     * panel view model. The !! and the cast throw if the view does not exist yet, so the first use
     * has to come after view creation, as it does in registerEvent and the observers.
     */
    val inputDispatcher: InputController by lazy {
        InputController(
            inputViewGroup!!,
            findCachedView(R.id.etSmallChat) as MentionEditText,
            inputViewModel
        )
    }

    // Passed to the input view model when the input area is expanded or collapsed
    private val expandAnimatorListener by lazy {
        object : AnimatorListenerAdapter() {
        }
    }


    /**
     * Ends the unread state in one of two ways. If the last visible row is the adapter's last row
     * and the view model's paging has no before value, the count is set to 0 and nothing is
     * highlighted. Otherwise, if the last visible row's id equals getFirstNewMessageId, that
     * message is flagged and rebound and the count is set to 0. Example: 40 rows, 3 unread, last
     * visible index 39, before null → count 0.
     */
    fun scrollToNewMessage() {
        val findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
        // A missing view model or value counts as 0, and then neither branch acts.
        val newMessageCount =
            (mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value ?: 0
        if (newMessageCount > 0 && findLastVisibleItemPosition == dataAdapter.itemCount - 1
            && (mViewModel as? BaseChatMessageViewModel)?.paging?.before == null) {
            (mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value = 0
            return
        }
        // The index must be inside the adapter's range before messages is read at it, since
        // adapter rows and view model messages are read at the same index.
        if (newMessageCount > 0 && findLastVisibleItemPosition >= 0
            && dataAdapter.itemCount > findLastVisibleItemPosition
            && (mViewModel as? BaseChatMessageViewModel)?.messages?.get(
                findLastVisibleItemPosition
            )?.id == (mViewModel as? BaseChatMessageViewModel)?.getFirstNewMessageId()) {
            (mViewModel as? BaseChatMessageViewModel)?.messages?.get(findLastVisibleItemPosition)?.apply {
                // Setting highlight alone changes nothing on screen; the notifyItemChanged call
                // below passes a ReservedPlaceholderAlt payload, so the row is rebound with that
                // payload and not from scratch.
                highlight = true
                dataAdapter.notifyItemChanged(findLastVisibleItemPosition,
                    BaseMessageViewHolder.ReservedPlaceholderAlt()
                )
                (mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value = 0
            }
        }
    }

    /**
     * When openVoice is true, the chat input and secondary areas become invisible, the operation
     * bar appears, the selection is cleared and the adapter enters select mode. False reverses the
     * visibility and leaves select mode but keeps whatever was selected. notifyDataSetChanged then
     * binds every row again under the new selectMode.
     */
    open fun toggleSecondaryLayout(openVoice: Boolean) {
        if (openVoice) {
            Analytics.trackEventWithLabel(
                "channel_select_messages_begin",
                "进入多选消息",
                mapOf(
                    "channelId" to channelId
                )
            )
            // INVISIBLE keeps the space these views take in the layout, while the operation bar
            // switches between VISIBLE and GONE.
            chatRootLayout?.visibility = View.INVISIBLE
            secondaryLayout?.visibility = View.INVISIBLE
            operationLayout?.visibility = View.VISIBLE
            (dataAdapter as MultipleSelectAdapter).selectedArray.clear()
        } else {
            chatRootLayout?.visibility = View.VISIBLE
            secondaryLayout?.visibility = View.VISIBLE
            operationLayout?.visibility = View.GONE
        }
        val adapter = dataAdapter as MultipleSelectAdapter
        adapter.selectMode = openVoice
        adapter.notifyDataSetChanged()
    }

    /**
     * Used for refresh results (type 1). The new page is expected to be in the shared items list
     * already at its head, so rows 0 to data.size - 1 are reported as inserted. The refreshLayout
     * calls then receive true, !isFirstPage and !isLastPage.
     */
    fun handlePageData(data: List<Any>, isLastPage: Boolean, isFirstPage: Boolean) {
        dataAdapter.notifyItemRangeInserted(0, data.size)
        refreshLayout?.u(true)
        refreshLayout?.C(!isFirstPage)
        refreshLayout?.d(!isLastPage)
    }

    /**
     * Does nothing for a null or empty id or when findMessage finds no match. Otherwise it scrolls
     * the found row to offset 0 from the top, flags it, and rebinds it with the
     * ReservedPlaceholderAlt payload.
     */
    open fun scrollToMessage(previewId: String?) {
        if (TextUtils.isEmpty(previewId)) return
        (mViewModel as? BaseChatMessageViewModel)?.findMessage(previewId ?: "")?.apply {
            highlight = true
            linearLayoutManager.scrollToPositionWithOffset(pos, 0)
            dataAdapter.notifyItemChanged(pos, BaseMessageViewHolder.ReservedPlaceholderAlt())
        }
    }

    /**
     * Hides the come-to-bottom button, returns on an empty list, then jumps to the last index. The
     * layout manager's canScrollVertically reports its orientation, not whether there is room
     * left, so for this vertical list the smooth scroll to the same index also runs after the
     * jump.
     */
    fun scrollToBottom() {
        if (comeBottomLayout?.visibility == View.VISIBLE){
            comeBottomLayout?.visibility = View.GONE
        }
        if (dataAdapter.itemCount == 0) {
            return
        }
        linearLayoutManager.run {
            if(canScrollVertically()){
                scrollToPositionWithOffset(dataAdapter.itemCount - 1, 0)
                if(canScrollVertically()){
                    recyclerView?.smoothScrollToPosition(dataAdapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * Like scrollToBottom, but the scroll runs only when isLoading() returns false, so a missing
     * view model or a load in progress leaves the list where it is; the button is hidden in every
     * case.
     */
    fun scrollToBottomIfIdle(){
        if (comeBottomLayout?.visibility == View.VISIBLE){
            comeBottomLayout?.visibility = View.GONE
        }
        if((mViewModel as? BaseChatMessageViewModel)?.isLoading() == false){
            linearLayoutManager.run{
                scrollToPositionWithOffset(dataAdapter.itemCount - 1, 0)
                if(canScrollVertically()){
                    recyclerView?.smoothScrollToPosition(dataAdapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * With 50 rows, a last visible index of 30 shows the come-to-bottom button, unless the
     * new-message tip is visible or was not found. An index of 49, or -1 when nothing is laid out,
     * hides it. dy does not enter the decision.
     */
    fun updateNewMessageTip(dy: Int) {
        val findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
        if (findLastVisibleItemPosition >= 0 && findLastVisibleItemPosition < dataAdapter.itemCount - 1) {
            // The come-to-bottom button is only shown while the new message tip is hidden
            val tip = newMessageView
            if (tip != null && tip.visibility != View.VISIBLE) {
                comeBottomLayout?.visibility = View.VISIBLE
            }
            return
        }
        if (findLastVisibleItemPosition == dataAdapter.itemCount - 1 || findLastVisibleItemPosition < 0) {
            comeBottomLayout?.visibility = View.GONE
        }
    }

    /**
     * The first unread row is itemCount minus the unread count. For example, 30 rows with 5 unread
     * gives index 25, the first of the last five. A count of 0 gives index 30 and a count of 30 or
     * more gives 0 or less, and both fail the range check, so nothing happens. On a match the row
     * is flagged, scrolled to smoothly and rebound, the count is reset and the button stays shown.
     */
    fun highlightNewMessage() {
        val count = (mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value ?: 0
        val pos = dataAdapter.itemCount - count
        if (pos > 0 && pos < dataAdapter.itemCount) {
            (mViewModel as? BaseChatMessageViewModel)?.messages?.get(pos)?.apply {
                highlight = true
                smoothScrollToPosition(pos)
                dataAdapter.notifyItemChanged(pos, BaseMessageViewHolder.ReservedPlaceholderAlt())
                (mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value = 0
                comeBottomLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A count of 0 hides a visible tip and a positive count shows a hidden one; other combinations
     * leave the tip as it is.
     */
    fun updateNewMessageView(count: Int) {
        if (count == 0 && newMessageView?.visibility == View.VISIBLE) {
            newMessageView?.visibility = View.GONE
            return
        }
        if (newMessageView?.visibility != View.VISIBLE && count > 0) {
            newMessageView?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the shared scroller's target on every call and hands it to the layout manager, so the
     * last call decides where the list ends up.
     */
    fun smoothScrollToPosition(pos: Int) {
        smoothScroller.targetPosition = pos
        linearLayoutManager.startSmoothScroll(smoothScroller)
    }

    /**
     * Acts by the message's runtime type. Text and welcome reminders open a QuoteDialog only when
     * their rendered or welcome text is non-null. Images and stickers open the previewer, with the
     * sticker URL built from its key and both size arguments 0. Videos and files navigate to their
     * routes with empty strings for missing fields. Other types are ignored.
     */
    fun showMessageDetail(message: MessageVm) {
        when (message) {
            is TextVm -> {
                message.renderContent?.run {
                    QuoteDialog(requireContext(), this).show()
                }
            }
            is ImageVm -> {
                imageViewer.previewPicture(
                    WeakReference(requireContext()),
                    message.filename ?: "",
                    message.url
                )
            }
            is VideoVm -> {
                ChannelVideoRoute.navigate(
                    message.videoUrl ?: "",
                    message.previewUrl ?: "",
                    message.filename ?: ""
                )
            }
            is FileVm -> {
                ChannelDownloadRoute.navigate(
                    message.filename ?: "",
                    message.size,
                    message.url ?: "",
                    message.id
                )
            }
            is StickerVm -> {
                DebugLog.d(
                    "BaseChatFragment",
                    ImageUrls.buildImageUrl(message.key, 0, 0)
                )
                imageViewer.previewPicture(
                    WeakReference(requireContext()),
                    message.description ?: "",
                    ImageUrls.buildImageUrl(message.key, 0, 0)
                )
            }
            is SystemRemindVm -> {
                message.welcomeText?.run {
                    QuoteDialog(requireContext(), this).show()
                }
            }
            else -> {}
        }
    }

    /**
     * Type 0 is an insert, type 1 a removal and type 2 a change carrying a payload; any other type
     * is ignored. For an insert, the row before it is rebound when its index is above 0, and the
     * list then jumps to the last item. For a removal, if the removed row was the last one, the
     * row before it is rebound. Example: 10 rows, remove index 9 → count 9 equals pos → row 8 is
     * rebound.
     */
    open fun onItemChanged(it: ChangeItemInfo<MessageVm>) {
        when (it.type) {
            0 -> {
                if (it.pos - 1 > 0) dataAdapter.notifyItemChanged(it.pos - 1)
                dataAdapter.notifyItemInserted(it.pos)
                recyclerView?.scrollToPosition(dataAdapter.items.size - 1)
            }
            1 -> {
                dataAdapter.notifyItemRemoved(it.pos)
                if (it.pos == dataAdapter.itemCount) {
                    if (it.pos - 1 > 0) dataAdapter.notifyItemChanged(it.pos - 1)
                }
            }
            2 -> {
                dataAdapter.notifyItemChanged(it.pos, it.payload)
            }
        }
    }

    /**
     * Text that is blank after trimming only clears the mentions. Otherwise only trailing
     * whitespace is dropped, so "  hi  " is sent as "  hi". The mention ranges are copied into a
     * new list, so the clearMentions call further down does not empty the params. The quote is
     * attached only while the quote view is visible.
     */
    open fun sendMessage() {
        val messageContent = inputDispatcher.getEditText().text?.toString()?.trim()
        if (TextUtils.isEmpty(messageContent)) {
            inputDispatcher.getEditText().clearMentions()
            return
        }
        val content = inputDispatcher.getEditText().text.toString().trimEnd()
        val mentionRanges = inputDispatcher.getEditText().mentionRangeList
        val quoteMessage = if (inputDispatcher.getQuoteTextView().visibility == View.VISIBLE) {
            (mViewModel as? BaseChatMessageViewModel)?.quoteMessageLiveData?.value
        } else {
            null
        }
        SendTextMessageParams(
            content = content,
            mentionRanges = ArrayList(mentionRanges),
            quoteMessage = quoteMessage
        ).run {
            channel = this@BaseChatFragment.channel
            alias = userAlias
            // The visibility of the editing bar decides between editing an existing message and
            // sending a new one.
            if (inputDispatcher.getEditingTextView().visibility == View.VISIBLE) {
                (mViewModel as? BaseChatMessageViewModel)?.editMessage(this)
            } else {
                (mViewModel as? BaseChatMessageViewModel)?.sendMessage(this)
            }
        }
        // After sending, the mention and send controls are hidden, the mentions are cleared and an
        // expanded input is collapsed; the text itself is not cleared here.
        inputDispatcher.setMentionVisible(false)
        inputDispatcher.setSendVisible(false)
        inputDispatcher.getEditText().clearMentions()
        if (!inputViewModel.isCollapsed()) {
            inputViewModel.toggleExpand(expandAnimatorListener)
        }
    }

    /**
     * Converts the picked Uri to a File and checks its size against the limit held under
     * "file_size_limit" in the global cache. When no Long is stored there the limit is 0, and any
     * file whose reported size is 0 or more is refused. A file that passes is sent as an
     * Attachment with its name, its MIME type from the extension and its length in both size
     * fields, and one upload is logged.
     */
    fun handleFileResult(data: Intent) {
        data.data?.run {
            val file = UriUtils.toFile(this)
            val maxSize = (CacheProvider.getInstance().globalCache.get(
                "file_size_limit"
            ) as? Long) ?: 0L
            // The comparison is >=, so a file exactly at the limit is refused; with a 10 MB limit,
            // a file of exactly 10 MB shows the toast.
            if (SizeFormatter.sizeOf(file) >= maxSize) {
                ToastUtils.showMessage("上传文件不能超过${SizeFormatter.format(maxSize)}，请您重新选择文件")
                // run is inline, so this return leaves handleFileResult itself and nothing is
                // sent.
                return
            }
            file?.run {
                // MimeTypeMap returns null for an unknown extension, and the attachment then
                // carries a null type.
                val mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(path))
                val attachment = Attachment(
                    name,
                    null,
                    0,
                    0,
                    null,
                    mimeType,
                    length(),
                    length(),
                    path
                )
                Analytics.trackEventWithLabel(
                    "channel_attachment_uploaded",
                    "发布附件完成",
                    mapOf(
                        "channelId" to channelId,
                        "count" to 1
                    )
                )
                SendFileMessageParams(
                    attachment = attachment
                ).run {
                    (mViewModel as? BaseChatMessageViewModel)?.sendMessage(this)
                }
            }
        }
    }

    /**
     * The whole picked list is passed to sendPictures in one call, and the logged count is its
     * size.
     */
    fun handleImageResult(data: Intent) {
        val selectPictures = PictureSelector.obtainMultipleResult(data)
        Analytics.trackEventWithLabel(
            "channel_image_uploaded",
            "发布图片完成",
            mapOf(
                "channelId" to channelId,
                "count" to selectPictures.size
            )
        )
        (mViewModel as? BaseChatMessageViewModel)?.sendPictures(selectPictures)
    }

    /**
     * info.type selects the path: 0 for the first load, 1 for a refresh, 2 for loading more.
     * Success needs both pageData and its datas to be non-null; otherwise the matching failure
     * method runs, and other types are ignored. The observers use the fragment itself as lifecycle
     * owner, so they stay attached while the kept view is destroyed and recreated.
     */
    open fun observerViewModel() {
        (mViewModel as BaseChatMessageViewModel?)?.apply {
            pageData.observe(this@BaseChatFragment, { info ->
                val pageData = info.pageData
                val datas = pageData?.datas
                if (pageData != null && datas != null) {
                    when (info.type) {
                        0 -> {
                            initLoadSucceed(
                                datas,
                                pageData.isLastPage,
                                pageData.isFirstPage
                            )
                        }
                        1 -> {
                            handlePageData(
                                datas,
                                pageData.isLastPage,
                                pageData.isFirstPage
                            )
                        }
                        2 -> {
                            loadMoreSucceed(
                                datas,
                                pageData.isFirstPage
                            )
                        }
                    }
                } else {
                    when (info.type) {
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
            })

            // A non-null message puts its text into the editor with the mentions cleared first,
            // hides the mention control and shows send. Null only hides send and leaves the typed
            // text in place.
            editingMessageLiveData.observe(this@BaseChatFragment, { textVm ->
                if (textVm != null) {
                    inputDispatcher.getEditText().clearMentions()
                    inputDispatcher.getEditText().setText(textVm.content)
                    inputDispatcher.setMentionVisible(false)
                    inputDispatcher.setSendVisible(true)
                } else {
                    inputDispatcher.setSendVisible(false)
                }
            })

            quoteMessageLiveData.observe(this@BaseChatFragment, {
                setQuoteMessage(it)
            })

            // 增加了一条数据
            newMessageLiveData.observe(this@BaseChatFragment, {
                // The list shares its items with the view model, which has already added the message at it.pos.
                dataAdapter.notifyItemInserted(it.pos)
            })

            // A null or non-zero count scrolls smoothly to the end when the list cannot move
            // further down and paging has no before value; otherwise the tip is updated from the
            // current count. A count of 0 clears the first-new-message id and hides the tip.
            // canScrollVertically(1) asks whether the list can still scroll down, and != true also
            // covers a missing list.
            unreadCountLiveData.observe(this@BaseChatFragment, { newMessageCount: Int? ->
                if (newMessageCount == null || newMessageCount != 0) {
                    if (recyclerView?.canScrollVertically(1) != true
                        && (mViewModel as? BaseChatMessageViewModel)?.paging?.before == null) {
                        smoothScrollToPosition(dataAdapter.itemCount)
                    } else {
                        updateNewMessageView(
                            (mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value ?: 0
                        )
                    }
                } else {
                    (mViewModel as? BaseChatMessageViewModel)?.setFirstNewMessageId(null)
                    updateNewMessageView(0)
                }
            })

            itemChangeLiveData.observe(this@BaseChatFragment, {
                onItemChanged(it)
            })
        }
    }

    /**
     * Runs only for RESULT_OK with data. 188 is the code the gallery picker is started with in
     * registerEvent and goes to handleImageResult. Every other code, including 257 from the file
     * chooser, goes to handleFileResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode != 188) {
                handleFileResult(data)
            } else {
                handleImageResult(data)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Tells the input panel the page paused; onResume below pairs with it.
        inputViewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        inputViewModel.onResume()
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    /**
     * Wires the list, input and button listeners. It reads inputDispatcher and several cached
     * views, so the view must already exist when it is called.
     */
    override fun registerEvent() {
        super.registerEvent()

        // On finger up it hides the input panels and calls performClick for accessibility.
        // Returning false lets the list go on handling the touch, so scrolling still works.
        recyclerView?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                inputViewModel.hidePanel()
                view.performClick()
            }
            false
        }

        (findCachedView(R.id.ivEmojiDelete) as ImageView).setOnClickListener {
            // Deletes one character from the editor as a delete key press would.
            inputDispatcher.getEditText().sendDeleteKey()
        }

        (findCachedView(R.id.editTextExpand) as ImageView).setOnClickListener {
            inputViewModel.toggleExpand(expandAnimatorListener)
        }

        recyclerView?.addOnScrollListener(scrollListener)

        dataAdapter.registerAdapterDataObserver(adapterDataChangedListener)

        // Acts only while the current destination is one of the two chat pages, so keyboard
        // changes on a page pushed above are ignored. It unchecks the fast phrase and emoji boxes
        // and scrolls to the bottom. findNavController throws when no NavController can be found,
        // and the catch absorbs that.
        inputDispatcher.setKeyboardListener {
            try {
                if (findNavController().currentDestination?.id != R.id.chatFragment
                    && findNavController().currentDestination?.id != R.id.privateChatFragment) {
                    return@setKeyboardListener
                }
                inputDispatcher.getFastPhraseCheckBox().isChecked = false
                inputDispatcher.getEmotionCheckBox().isChecked = false
                scrollToBottom()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inputDispatcher.setOnEmojiClick {
            scrollToBottom()
        }

        inputDispatcher.setOnFastPhraseClick {
            scrollToBottom()
        }

        inputDispatcher.getEditingTextView().setOnClickListener {
            (mViewModel as? BaseChatMessageViewModel)?.editingMessageLiveData?.value = null
            inputDispatcher.getEditText().clearMentions()
        }

        // After storage permission is granted, this logs the choice and opens the gallery for all
        // media with camera, GIF and compression enabled in portrait. The result comes back under
        // 188.
        inputDispatcher.setOnImageSendClick {
            requestStoragePermission {
                Analytics.trackEventWithLabel(
                    "input_select_image",
                    "选择图片",
                    mapOf(
                        "channelId" to channelId
                    )
                )
                PictureSelector.create(this@BaseChatFragment)
                    .openGallery(PictureMimeType.ofAll())
                    .loadImageEngine(ImageEngineProvider.createEngine())
                    .isCamera(true)
                    .isGif(true)
                    .compress(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .forResult(188)
            }
        }

        inputDispatcher.setOnFileSendClick {
            requestStoragePermission {
                Analytics.trackEventWithLabel(
                    "input_select_attachment",
                    "选择附件",
                    mapOf(
                        "channelId" to channelId
                    )
                )
                // Any openable file type can be picked; the result returns under 257 and reaches
                // handleFileResult through onActivityResult.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                startActivityForResult(
                    intent,
                    257
                )
            }
        }

        inputDispatcher.setOnTextSendClick {
            sendMessage()
        }

        // Setting the quote to null lets the quote observer call setQuoteMessage(null).
        inputDispatcher.setOnCancelQuoteClick {
            (mViewModel as? BaseChatMessageViewModel)?.quoteMessageLiveData?.value = null
        }

        // While the new-message tip is visible, a tap jumps to the first new message; otherwise it
        // scrolls to the bottom unless a load is running.
        comeBottomLayout?.setOnClickListener {
            if (newMessageView?.visibility == View.VISIBLE) {
                highlightNewMessage()
            } else {
                scrollToBottomIfIdle()
            }
        }
        // Tapping the mask collapses an expanded input and does nothing otherwise.
        toolbarMaskView?.setOnClickListener {
            if(!inputViewModel.isCollapsed()){
                inputViewModel.toggleExpand(expandAnimatorListener)
            }
        }
    }

    open fun setQuoteMessage(messageVm: MessageVm?){
        inputDispatcher.setQuote(messageVm)
    }

    /**
     * The loaded list becomes the adapter's items, after which a scroll target is chosen in this
     * order: the view model's aroundId, then the first new message when the unread count is not 0,
     * then the bottom. Example: aroundId empty and 4 unread → scrollToMessage(first new id) and
     * the count set to 0.
     */
    override fun initLoadSucceed(
        data: List<Any>,
        isLastPage: Boolean,
        isFirstPage: Boolean
    ) {

        refreshLayout?.d(!isLastPage)
        refreshLayout?.C(!isFirstPage)

        dataAdapter.items = data
        dataAdapter.notifyDataSetChanged()

        if (!TextUtils.isEmpty((mViewModel as? BaseChatMessageViewModel)?.aroundId)) {
            scrollToMessage((mViewModel as? BaseChatMessageViewModel)?.aroundId)
        } else {
            if (((mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value ?: 0) != 0) {
                scrollToMessage((mViewModel as? BaseChatMessageViewModel)?.getFirstNewMessageId())
                (mViewModel as? BaseChatMessageViewModel)?.unreadCountLiveData?.value = 0
            } else {
                if(dataAdapter.itemCount > 0){
                    linearLayoutManager.run {
                        scrollToPositionWithOffset(dataAdapter.itemCount - 1, 0)
                        if(canScrollVertically()){
                            recyclerView?.smoothScrollToPosition(dataAdapter.itemCount - 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the fast phrase grid with 3 columns. On a tap, the "> " phrase is placed at the
     * start of a line. In a blank editor it is appended at the end. With the cursor at 0 it is
     * inserted there. When the character before the cursor is not a newline, a newline is inserted
     * first. Example: "abc" with the cursor at 3 gives "abc\n> " and the cursor at min(6, 6). When
     * a newline already precedes the cursor, or for any other phrase, the general insert below
     * runs.
     */
    override fun initView() {
        super.initView()
        (findCachedView(R.id.rvFastPhrase) as RecyclerView).run {
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(
                GridSpacingItemDecoration(3, 13, 7)
            )
        }

        (findCachedView(R.id.rvFastPhrase) as RecyclerView).adapter = FastPhraseAdapter(
            requireContext()
        ) {
            inputDispatcher.getEditText().requestFocus()
            if (it.text == "> ") {
                val s = inputDispatcher.getEditText().text
                if (s != null) {
                    if (s.trim().isEmpty()) {
                        s.append(it.text)
                        inputDispatcher.getKeyboardHelper().show()
                        inputDispatcher.getEditText().setSelection(
                            s.length
                        )
                        return@FastPhraseAdapter
                    }
                    if (inputDispatcher.getEditText().selectionStart - 1 == -1) {
                        s.insert(0, it.text)
                        inputDispatcher.getKeyboardHelper().show()
                        inputDispatcher.getEditText().setSelection(it.text.length)
                        return@FastPhraseAdapter
                    }
                    // Reached only with the cursor above 0, since the case at the start returned,
                    // so index selectionStart - 1 is in range.
                    if (s[inputDispatcher.getEditText().selectionStart - 1] != '\n') {
                        val i = inputDispatcher.getEditText().selectionStart
                        s.insert(inputDispatcher.getEditText().selectionStart, "\n")
                        s.insert(i + 1, it.text)
                        inputDispatcher.getKeyboardHelper().show()
                        inputDispatcher.getEditText().setSelection(
                            Math.min(
                                i + 1 + it.text.length,
                                s.length
                            )
                        )
                        return@FastPhraseAdapter
                    }
                }
            }
            // Inserting at the cursor moves the cursor past the new text, and it is then pulled
            // back by it.index, floored at 0. Example: cursor 5, a 2-character phrase with index 1
            // → cursor 7, then 6, between its two characters.
            val text = inputDispatcher.getEditText().text
            text?.insert(
                inputDispatcher.getEditText().selectionStart,
                it.text
            )
            inputDispatcher.getEditText().setSelection(
                Math.max(
                    inputDispatcher.getEditText().selectionStart - it.index,
                    0
                )
            )
            inputDispatcher.getKeyboardHelper().show()
        }
    }

    /**
     * The new page is expected to be at the end of the shared items list already, so its first
     * index is size minus data.size. Example: 60 items after appending 20 → rows 40 to 59 are
     * reported inserted.
     */
    override fun loadMoreSucceed(data: List<Any>, isLastPage: Boolean) {
        val insertPos = dataAdapter.items.size - data.size
        refreshLayout?.r(true)
        dataAdapter.notifyItemRangeInserted(insertPos, data.size)

        refreshLayout?.C(!isLastPage)
    }

    override fun observerEvent() {
        EventBus.get(MessageRefEvent::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            Analytics.trackEventWithLabel(
                "channel_click_message_qauote",
                "查看消息引用",
                mapOf(
                    "channelId" to channelId,
                    "messageId" to event.message.id
                )
            )
            showMessageDetail(event.message)
        })
        // Runs in lifecycleScope and returns unless a chat page is the current destination. It
        // takes the preview images from the view model on the main thread and looks up the tapped
        // index on the IO dispatcher, defaulting to 0. Back on Main it opens the previewer with
        // one entry per image carrying its origin and thumbnail URLs.
        EventBus.get(PicMessageEvent::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            lifecycleScope.launch {
                if (findNavController().currentDestination?.id != R.id.chatFragment
                    && findNavController().currentDestination?.id != R.id.privateChatFragment) {
                    return@launch
                }
                val imgUrls = (mViewModel as? BaseChatMessageViewModel)?.drainPreviewImages()
                val clickPos = withContext(Dispatchers.IO) {
                    (mViewModel as? BaseChatMessageViewModel)?.findPreviewIndex(event.messageId) ?: 0
                }
                withContext(Dispatchers.Main) {
                    Analytics.trackEventWithLabel(
                        "channel_click_image",
                        "查看图片",
                        mapOf(
                            "channelId" to channelId,
                            "messageId" to event.messageId
                        )
                    )
                    imageViewer.previewImages(
                        WeakReference(requireContext()),
                        (imgUrls ?: emptyList()).map {
                            e.a.a.b.a().apply {
                                setOriginUrl(it.originUrl)
                                setThumbnailUrl(it.thumbnailUrl)
                            }
                        },
                        clickPos
                    )
                }
            }
        })

        // sticker
        EventBus.get(StickerHolder::class.java).observe(this, Observer { stickerHolder ->
            if (!isStarted()) return@Observer
            (mViewModel as? BaseChatMessageViewModel)?.sendMessage(
                SendStickerMessageParams(
                    sticker = stickerHolder.sticker
                )
            )
        })

        // emoji
        EventBus.get(EmojiHolder::class.java).observe(this, Observer { emojiHolder ->
            if (!isStarted()) return@Observer
            // The emoji is recorded as recent, and its raw text is inserted at the cursor
            // position.
            stickerViewModel.recordRecentEmoji(emojiHolder.emoji)
            inputDispatcher.getEditText().text?.insert(inputDispatcher.getEditText().selectionStart, emojiHolder.emoji.raw)
        })
        EventBus.get(EmojiEvent::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            stickerViewModel.addRecentEmojiLocal(event.emoji)
        })
        // The event is logged first, but the reaction dialog opens only while one of the two chat
        // pages is the current destination. It receives the message id and the sticker view
        // model's emojis.
        EventBus.get(MessageIdRefEvent::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            Analytics.trackEventWithLabel(
                "channel_open_reaction_pannel",
                "点击更多reaction 面板",
                mapOf(
                    "channelId" to channelId,
                    "messageId" to event.messageId
                )
            )

            if (findNavController().currentDestination?.id != R.id.chatFragment) {
                if (findNavController().currentDestination?.id != R.id.privateChatFragment) {
                    return@Observer
                }
            }
            DialogHelper.show(
                MoreReactionEmojiDialogFragment.newInstance(
                    event.messageId,
                    stickerViewModel.emojis
                ),
                childFragmentManager
            )
        })
        EventBus.get(MessageEmojiEvent::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            Analytics.trackEventWithLabel(
                "channel_click_vote_reaction",
                "点击 reaction",
                mapOf(
                    "channelId" to channelId,
                    "messageId" to event.messageId
                )
            )

            if (findNavController().currentDestination?.id != R.id.chatFragment) {
                if (findNavController().currentDestination?.id != R.id.privateChatFragment) {
                    return@Observer
                }
            }

            (mViewModel as? BaseChatMessageViewModel)?.toggleReaction(event.messageId, event.emoji)
        })
        EventBus.get(MessageVmRefEvent::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            (mViewModel as? BaseChatMessageViewModel)?.updateReactions(
                event.message.id,
                event.message.reactions
            )
        })

        EventBus.get(MessageIdHolder::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            (mViewModel as? BaseChatMessageViewModel)?.resendMessage(event.messageId)
        })
        EventBus.get(PendingSendHolder::class.java).observe(this, Observer { event ->
            if (!isStarted()) return@Observer
            // Pending messages for other channels are ignored, so each chat page only queues its
            // own.
            if (event.channelId != channelId) {
                return@Observer
            }
            (mViewModel as? BaseChatMessageViewModel)?.enqueueSendPendingMessage(event.sendPendingMessage)
        })
    }

    /**
     * Binds each message view-model class to its binder, and every binder gets the rule from
     * getViewBinderConfig. MultiType picks the binder by the item's class, so subclasses add types
     * by calling super and then registering more.
     */
    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        rvAdapter.register(
            FileVm::class.java,
            MessageFileViewBinder(getViewBinderConfig())
        )
        rvAdapter.register(
            ImageVm::class.java,
            MessageImageViewBinder(getViewBinderConfig())
        )
        rvAdapter.register(
            TextVm::class.java,
            MessageTextViewBinder(getViewBinderConfig())
        )

        rvAdapter.register(
            VideoVm::class.java,
            MessageVideoViewBinder(getViewBinderConfig())
        )
        rvAdapter.register(
            StickerVm::class.java,
            MessageStickerViewBinder(getViewBinderConfig())
        )

        rvAdapter.register(
            PinnedVm::class.java,
            MessageSystemPinnedViewBinder(getViewBinderConfig())
        )
        rvAdapter.register(
            SystemRemindVm::class.java,
            MessageSystemWelcomeViewBinder(getViewBinderConfig())
        )

    }

    /**
     * Called once for each binder registered above, so a subclass that builds the rule lazily
     * hands all of them the same instance.
     */
    abstract fun getViewBinderConfig(): MessageViewHolderShowRule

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
     * Builds a skeleton screen over the list from the adapter, the skeleton item layout and white,
     * and keeps it so the show methods above can reach it. The base showLoading is not called.
     */
    override fun showLoading() {
        val builder = SkeletonFactory.a(recyclerView)
        builder.j(dataAdapter)
        builder.l(R.layout.skeleton_chat_message_item)
        builder.k(R.color.white)
        skeletonScreen = builder.m()
    }

    /**
     * Unregisters from the event registry and removes the open server and channel ids that
     * ChannelChatFragment writes in onResume. It also releases the input panel. The base
     * unregisterEvent is not called.
     */
    override fun unregisterEvent() {
        EventRegistry.get().unregister(this)
        CacheProvider.getInstance().globalCache.remove("open_server_id")
        CacheProvider.getInstance().globalCache.remove("open_channel_id")
        inputViewModel.release()
    }

    fun isStarted(): Boolean {
        return started
    }

    /**
     * Takes the base layout manager, keeps it for the scroll helpers and lays items out from the
     * top; the cast throws if the base returns any other type.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        linearLayoutManager = super.getLayoutManager() as LinearLayoutManager
        linearLayoutManager.run {
            stackFromEnd = false
        }
        return linearLayoutManager
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The map is created on first call. An entry whose value is null is searched for again on each
     * call. When the fragment has no view, null is returned and nothing is stored.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    /**
     * Returns the kept root view after the first creation, so lazy view fields and cached views
     * stay attached to the same widgets.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        chatView ?: super.onCreateView(inflater, container, savedInstanceState).also { chatView = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base setup runs only while mViewModel is still null, so a reused view does not get
        // its listeners and observers a second time.
        if (mViewModel == null) super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The kept root outlives this call, and findCachedView fills the map again from the same
        // views on the next lookup.
        clearViewCache()
    }

    /**
     * Returns the back stack entry for destinationId each time it is invoked; getBackStackEntry
     * throws when that destination is not on the back stack.
     */
    class NavBackStackEntryProvider(
        private val fragment: Fragment,
        
        private val destinationId: Int
    ) : () -> NavBackStackEntry {
        override fun invoke(): NavBackStackEntry {
            return fragment.findNavController().getBackStackEntry(destinationId)
        }
    }
    
    class BackStackViewModelStoreProvider(
        private val backStackEntry: Lazy<NavBackStackEntry>,
        private val navArgsClass: KClass<*>
    ) : () -> ViewModelStore {
        /**
         * Reading backStackEntry.value resolves the lazy entry on the first call, and the store
         * belongs to that entry.
         */
        override fun invoke(): ViewModelStore {
            return backStackEntry.value.viewModelStore
        }
    }
    
    class ViewModelFactoryProvider(
        val factoryProducer: (() -> ViewModelProvider.Factory)?,
        private val backStackEntry: Lazy<NavBackStackEntry>,
        private val navArgsClass: KClass<*>
    ) : () -> ViewModelProvider.Factory {
        /**
         * A factory from factoryProducer wins; without a producer, or when it returns null, the
         * entry's default factory is used.
         */
        override fun invoke(): ViewModelProvider.Factory {
            factoryProducer?.invoke()?.let {
                //用户自定义提供的 Factory，直接返回
                return it
            }
            return backStackEntry.value.defaultViewModelProviderFactory
        }
    }

    /**
     * Each invoke returns a new listener. The listener acts only while the input panel isShowing:
     * on start it shows the sticker panel, and on end it scrolls to the bottom and hides the
     * sticker panel again.
     */
    class AnimatorListenerProvider(private val fragment: BaseChatFragment<*>) :
        () -> AnimatorListenerProvider.AnimationVisibilityListener {
        override fun invoke(): AnimationVisibilityListener {
            return AnimationVisibilityListener(this)
        }

        class AnimationVisibilityListener(private val provider: AnimatorListenerProvider) : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                if (provider.fragment.inputViewModel.isShowing()) {
                    provider.fragment.scrollToBottom()
                    provider.fragment.stickerPanel?.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                if (provider.fragment.inputViewModel.isShowing()) {
                    provider.fragment.stickerPanel?.visibility = View.VISIBLE
                }
            }
        }
    }

    object MultipleSelectAdapterProvider : () -> MultipleSelectAdapter {
        /**
         * Returns a new adapter on every call; used through lazy, so each fragment ends up with
         * one.
         */
        override fun invoke(): MultipleSelectAdapter {
            return MultipleSelectAdapter()
        }
    }
    
    object ChatAdapterProvider : () -> ImagePreviewer {
        override fun invoke(): ImagePreviewer {
            return ImagePreviewer()
        }
    }
    
    object StickerViewModelFactoryProvider :
        () -> ViewModelProvider.Factory {
        /**
         * Builds the sticker view model factory from the service hub's sticker and upload
         * repositories.
         */
        override fun invoke(): ViewModelProvider.Factory {
            return StickerViewModelFactory(
                ServiceHub.getInstance().stickerRepository,
                ServiceHub.getInstance().uploadRepository
            )
        }
    }
}
