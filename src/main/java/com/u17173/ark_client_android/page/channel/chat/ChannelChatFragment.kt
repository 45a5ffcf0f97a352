/*
 * Channel chat page on top of the base chat fragment: the open channel comes from an
 * activity-scoped ChannelViewModel, and ids, alias, unread count and channel info are read from it
 * lazily, once. The page creates its message view model with that unread state, shares a
 * pinned-message view model across the chatFragment graph and wires the toolbar, pinned banner,
 * mention badge, multi-select delete and share, and mention input. The input text and its mention
 * ranges are stored per channel in an activity-scoped DartSaveViewModel when the view is destroyed
 * and put back after the next view creation. The input is enabled only while the channel grants
 * message creation.
 */
package com.u17173.ark_client_android.page.channel.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.content.res.ColorStateList
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry
import kotlin.reflect.KClass
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.gyf.immersionbar.ImmersionBar
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.ChatItemMidDecoration
import com.u17173.ark_client_android.compoent.edittext.MentionEditText
import com.u17173.ark_client_android.compoent.header.ChatHeader
import com.u17173.ark_client_android.page.channel.chat.dialog.NotificationDialogFragment
import com.u17173.ark_client_android.page.channel.chat.dialog.messagebottom.MessageBottomDialogFragment
import com.u17173.ark_client_android.page.channel.chat.message.ChannelMessageViewModel
import com.u17173.ark_client_android.page.channel.chat.message.ChannelMessageViewModelFactory
import com.u17173.ark_client_android.page.channel.chat.panel.MorePanel
import com.u17173.ark_client_android.page.channel.chat.panel.StickerPanel
import com.u17173.ark_client_android.page.channel.chat.pinned.PinnedMessageViewModel
import com.u17173.ark_client_android.page.channel.chat.pinned.PinnedMessageViewModelFactory
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageTextViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageUnreadViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MultipleSelectAdapter
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_client_android.page.channel.mention.user.ChannelMentionUserActivity
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_data.database.ArkDatabase
import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.Draft
import com.u17173.ark_data.vm.ChannelInfoVm
import com.u17173.ark_data.vm.InviteServerVm
import com.u17173.ark_data.vm.MentionRange
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.UnReadMessageVm

import app.bus.EventBus
import app.util.DebugLog
import app.util.SPUtil as SpUtils
import app.util.TimeUtils
import app.util.ToastUtils
import app.dialog.CommonDialog
import app.ark.client.core.dialog.DialogHelper as DialogUtils
import app.dialog.CommonDialog.ClickListener as OnConfirmListener
import app.dialog.CommonDialog.WarnBuilder
import app.chat.events.ChannelDetailEvent
import app.chat.events.ChannelIdEvent
import app.chat.events.ChannelKeyHolder
import app.chat.events.ChannelNameEvent
import app.chat.events.ChannelUnreadHolder
import app.chat.events.MessageFlagEvent
import app.chat.events.MessageIdArg
import app.chat.events.MessageTimeEvent
import app.chat.events.MessageVmEvent
import app.chat.events.UserIdEvent
import app.chat.events.UserNameEvent
import app.push.PushUtil
import app.navigation.page.ChannelChatInfoRouter
import app.navigation.page.ChatInviteMessagesRoute
import app.navigation.page.ServerUserInfoRoute
import app.chat.nav.ChatDirections
import app.chat.input.PanelManager as InputView
import app.message.click.CallbackMessageClickListener
import app.message.rule.MessageViewHolderShowRule
import app.channel.chat.user.viewholder.NicknameTimeViewHolder
import app.net.Analytics
import app.data.ServiceHub
import app.data.UserSession

import kotlinx.android.synthetic.main.channel_activity_chat.*
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

import kotlin.math.min

class ChannelChatFragment : BaseChatFragment<ChannelMessageViewModel>() {
    /**
     * Overrides the base adapter with another provider that also returns a MultipleSelectAdapter,
     * which the casts below rely on.
     */
    override val dataAdapter: MultiTypeAdapter by lazy(ChannelMultipleSelectAdapterProvider)
    /**
     * One bold span, created once, is reused by every pinned banner update.
     */
    private val barSpan: TextAppearanceSpan by lazy {
        TextAppearanceSpan(null, Typeface.BOLD, -1, null, null)
    }
    /**
     * Like the other lazy channel values here, this is read once and then kept, even when the
     * activity's channel changes later.
     */
    override val userAlias: String by lazy {
        channelViewModel.getChannel()?.userAlias ?: ""
    }
    /**
     * Keeps at most the first 9 members: 25 members → 9, and no member list → empty. Without a
     * channel this is null, and the toolbar's more button then does nothing.
     */
    private val channelInfo: ChannelInfoVm? by lazy {
        channelViewModel.getChannel()?.let {
            ChannelInfoVm(
                channelId,
                serverId,
                ArrayList(it.members?.subList(0, min(it.members?.size ?: 0, 9)) ?: emptyList()),
                it.title ?: "",
                it.needNotified,
                it.memberCount,
                it.categoriesId ?: "",
                it.ownerId,
                channelViewModel.hasPermission("channel_manage"),
                it.createChannelBody.intro ?: "",
                it.createChannelBody
            )
        }
    }
    /**
     * Missing title stays null and a missing subscribed flag counts as false.
     */
    override val channel: Channel by lazy {
        Channel(
            channelId,
            channelViewModel.getChannel()?.title,
            isSubscribeChannel = channelViewModel.getChannel()?.subscribed ?: false
        )
    }
    /**
     * Built from the activity root, the list and the input views; recyclerView!! throws if the
     * view is not created, so the first read must come after it.
     */
    override val inputPanel: InputView by lazy {
        InputView(
            requireContext(),
            QMUIViewHelper.getActivityRoot(activity),
            recyclerView!!,
            llSmallInputViewGroup,
            llBottomOperation,
            llMoreSelector as MorePanel,
            llEmotion
        )
    }
    override val channelId: String by lazy {
        channelViewModel.getChannel()?.id ?: ""
    }
    private val channelViewModel: ChannelViewModel by activityViewModels()

    private val serverId: String by lazy {
        channelViewModel.getChannel()?.serverId ?: ""
    }
    private val serverViewModel: ServerViewModel by activityViewModels()
    /**
     * The normal unread count when the page opened, 0 when unknown; scrollToMessage and the view
     * model setup depend on it.
     */
    private val unreadCount: Int by lazy {

        channelViewModel.getChannel()?.unread?.normalUnreadCount  ?: 0
    }
    private val lastUnreadId: String by lazy {
        // Empty when there is nothing unread, so an old last-unread id is not used as a target.
        if (unreadCount == 0) "" else channelViewModel?.getChannel()?.unread?.lastUnreadId ?: ""
    }
    private val dartSaveViewModel: DartSaveViewModel by activityViewModels()

    /**
     * Shares the chatFragment graph scope with the sticker view model and is created with the
     * message repository, the channel id, the server alias and the server id.
     */
    private val pinnedViewModel: PinnedMessageViewModel by navGraphViewModels(R.id.chatFragment) {
        PinnedMessageViewModelFactory(
            ServiceHub.getInstance().messageRepository,
            channelId,
            serverViewModel.server?.serverUserAlias ?: "",
            serverId
        )
    }

    /**
     * Null without a loaded server, and shareSelectedMessages then does nothing.
     */
    private val inviteServerVm: InviteServerVm? by lazy{
        serverViewModel?.server?.let{
            InviteServerVm(serverId, it.title, it.secretCode, it.inviteCode,
                it.memberCount, channelViewModel.getChannel()?.title, it.icon, it.rejectVisitor)
        }
    }

    /**
     * Long press on a message opens its bottom sheet only outside select mode, passing whether the
     * user holds violation_manage.
     */
    private val messageActionHandler: CallbackMessageClickListener by lazy{
        CallbackMessageClickListener { messageId ->
            if (!(dataAdapter as MultipleSelectAdapter).selectMode) {
                Analytics.trackEventWithLabel(
                    "channel_open_message_context", "长按单条信息查看更多", mapOf(
                        "channelId" to channelId,
                        "messageId" to (messageId ?: "")
                    )
                )
                DialogUtils.show(
                    MessageBottomDialogFragment.newInstance(
                        messageId,
                        channelViewModel.hasPermission("violation_manage")
                    ), childFragmentManager
                )
            }
        }
    }
    /**
     * Set in initView from the channel's unread info; an empty value hides the badge, and the
     * badge tap jumps to this message.
     */
    private lateinit var latestBadgeMessageId: String
    /**
     * Built once and shared by every binder, carrying the row holder class, the long-press
     * handler, the channel id, the last unread id and the unread count.
     */
    private val messageBinder : MessageViewHolderShowRule by lazy{
        MessageViewHolderShowRule(NicknameTimeViewHolder::class.java,
            messageActionHandler,channelId, lastUnreadId,
            channelViewModel?.getChannel()?.unread?.normalUnreadCount ?: 0)
    }

    /**
     * Runs after the base setup. The keyboard is told not to resize or pan the window, and change
     * animations are switched off so payload rebinds do not crossfade. The view models are then
     * started, the emoji panel is bound and the item spacing is added. The badge group is shown
     * only when a badge message id exists.
     */
    override fun initView() {
        super.initView()
        smartRefreshLayout.f(true)
        requireActivity().window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        latestBadgeMessageId = channelViewModel.getChannel()?.unread?.lastBadgeMessageId ?: ""
        latestNormalMessageId = channelViewModel.getChannel()?.unread?.lastUnreadId ?: ""
        toolbarTitle.text = channelViewModel.getChannel()?.title
        etSmallChat.setMentionTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
        (recyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        refreshLayout?.setRefreshHeader(ChatHeader(requireContext()))
        startViewModels()

        (llEmotion as StickerPanel).bindViewModel(stickerViewModel, this)
        // A message marked continuous gets no top gap; any other row, non-message items included,
        // gets 24 dp.
        recyclerView?.addItemDecoration(
            ChatItemMidDecoration { position: Int, outRect: Rect, state: RecyclerView.State ->
                if (dataAdapter.items.isEmpty()) {
                    return@ChatItemMidDecoration
                }
                val itemCount = dataAdapter.itemCount
                if (position >= 0 && itemCount >= position) {
                    val messageVm = dataAdapter.items[position] as? MessageVm
                    if (messageVm != null && messageVm.continuous) {
                        outRect.top = ScreenUtil.dp2px(0F)
                    } else {
                        outRect.top = ScreenUtil.dp2px(24F)
                    }
                }
            }
        )
        if (TextUtils.isEmpty(latestBadgeMessageId)) {
            flLastBargeMessage?.visibility = View.GONE
            ivMentionIcon.visibility = View.GONE
            tvLastBargeMessage.visibility = View.GONE
        }else{
            flLastBargeMessage?.visibility = View.VISIBLE
            ivMentionIcon.visibility = View.VISIBLE
            tvLastBargeMessage.visibility = View.VISIBLE
        }
    }

    /**
     * The view-state observer is registered first, then the base and page observers, the pinned
     * banner and the permissions.
     */
    override fun observerData() {
        observeViewState()
        observerViewModel()
        observePinnedMessage()
        observePermissions()
    }

    override fun observerEvent() {
        super.observerEvent()
        // Ignored while the input is disabled. Inserting "@ " and deleting the character before
        // the cursor leaves "@" there: "abcd" with the cursor at 4 → "abcd@ " → "abcd@" with the
        // cursor at 5. The mention is then inserted from the cursor.
        EventBus.get(UserNameEvent::class.java).observe(this, Observer {
            if (!etSmallChat.isEnabled) {
                return@Observer
            }
            etSmallChat.requestFocus()
            etSmallChat.text?.insert(etSmallChat.selectionStart, "@ ")
            etSmallChat.text?.let { text ->
                text.delete(etSmallChat.selectionStart - 1, etSmallChat.selectionStart)
                etSmallChat.setSelection(etSmallChat.selectionStart)
                etSmallChat.insertAtMention(it.userId, it.userName)
            }
        })

        // Inserts the topic into the editor, closes the panels and shows the keyboard after a 200
        // ms delay.
        EventBus.get(ChannelNameEvent::class.java).observe(this, Observer {
            inputViewModel.getEditText().insertTopic(it.channelId, it.channelName)
            inputPanel.hidePanels()
            QMUIKeyboardHelper.showKeyboard(inputViewModel.getEditText(), 200)
        })

        EventBus.get(MessageTimeEvent::class.java).observe(this, Observer {
            // Scrolls to the position the view model reports for the pinned message, if it reports
            // one.
            mViewModel?.locatePinnedMessage(it.messageId, it.time) { position ->
                recyclerView?.scrollToPosition(position)
            }
        })

        // An event for the page's own channel is ignored. Otherwise the channel is looked up and
        // posted to channelLiveData, which delivers it on the main thread later.
        EventBus.get(ChannelKeyHolder::class.java).observe(this, Observer {
            if (it.channelId == channelId) {
                return@Observer
            }
            lifecycleScope.launch {
                serverViewModel.findChannelAndInvoke(
                    it.channelId
                ) { channelVm, _, _ ->
                    channelViewModel.channelLiveData.postValue(channelVm)
                }
            }
        })

        // Only while started: logs the view and opens the user's profile on the current server,
        // with empty strings when the server is unknown.
        EventBus.get(UserIdEvent::class.java).observe(this, Observer {
            if (!isStarted()) {
                return@Observer
            }
            Analytics.trackEventWithLabel("channel_view_mention", "查看 @ 用户", mapOf(
                "channelId" to channelId,
                "userId" to it.userId
            ))
            ServerUserInfoRoute.navigate(it.userId,
                serverViewModel.server?.id ?: "",
                serverViewModel.server?.serverAdministrator ?: "")
        })

        EventBus.get(MessageIdArg::class.java).observe(this, Observer {
            navigateToMessage(it.messageId)
        })

        EventBus.get(MessageFlagEvent::class.java).observe(this, Observer {
            mViewModel?.setMessagePinned(it.messageId, it.flag)
        })

        // The selection is cleared and the single message is stored under its id parsed as an
        // integer; a non-numeric id leaves the selection empty. Sharing runs in both cases.
        EventBus.get(MessageVmEvent::class.java).observe(this, Observer {
            it.messageVm.id.toIntOrNull()?.let { position ->
                val buffer = (dataAdapter as MultipleSelectAdapter).selectedArray
                buffer.clear()
                buffer.put(position, it.messageVm)
            }
            shareSelectedMessages()
        })

        // This page is popped before the next channel is selected.
        EventBus.get(ChannelIdEvent::class.java).observe(this, Observer {
            // 先退出当前频道，再进入下一个频道
            findNavController().popBackStack()
            channelViewModel.selectChannel(it.channelId)
        })

        EventBus.get(ChannelDetailEvent::class.java).observe(this, Observer {
            toolbarTitle.text = it.channel.title
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 273 is the code the mention user picker is started with below; its user id and name are
        // inserted as a mention, and the keyboard is shown after 100 ms. super runs first.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                273 -> {
                    inputViewModel.getEditText().insertAtMention(
                        data?.getStringExtra("userId"),
                        data?.getStringExtra("username")
                    )
                    QMUIKeyboardHelper.showKeyboard(inputViewModel.getEditText(), 100)
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The draft is saved under the channel id even when the text is empty, with an empty range
        // list when the editor has none.
        val text = inputViewModel.getEditText().text?.toString() ?: ""
        val rangeList = inputViewModel.getEditText().mentionRangeList ?: ArrayList<MentionRange>()
        dartSaveViewModel.saveDraft(channelId, Draft(text, rangeList))
    }

    override fun onResume() {
        super.onResume()
        // Records which server and channel are open in the global cache, again on each return, as a chat
        // popped from over this one (destroyed before this resumes) removed them. Empty strings are stored
        // when either is unknown.
        CacheProvider.getInstance().globalCache.put("open_server_id", serverId)
        CacheProvider.getInstance().globalCache.put("open_channel_id", channelId)
    }

    /**
     * Runs after the base setup, which only runs on first creation, and sets a dark status bar
     * font on every view creation. A draft is restored only when the channel id is known.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)?.statusBarDarkFont(true)?.init()
        val draft = dartSaveViewModel.getDraft(channelId)
        // The draft text and the mention ranges saved with it in onDestroyView are restored once
        // the input is laid out.
        if (draft != null && !TextUtils.isEmpty(channelId)) {
            etSmallChat?.post(DraftRestorer(draft, this))
        }
    }

    override fun registerEvent() {
        super.registerEvent()
        toolbarPinned.setOnClickListener {
            // An empty id opens the pinned list without a target message.
            navigateToMessage("")
        }
        toolbarLeftIcon.setOnClickListener {
            try {
                // In select mode the back icon only leaves select mode; otherwise it pops this
                // page, and the catch absorbs a missing NavController.
                if (!(dataAdapter as MultipleSelectAdapter).selectMode) {
                    findNavController().popBackStack()
                } else {
                    toggleSecondaryLayout(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        toolbarMore.setOnClickListener {
            Analytics.trackEventWithLabel("channel_view_channel_more", "进入频道详情", mapOf(
                    "channelId" to channelId
            ))
            channelInfo?.let {
                ChannelChatInfoRouter.openChannelChatInfo(it)
            }
        }
        markReadPinnedMessagePlaceholder.setOnClickListener {
            Analytics.trackEventWithLabel("channel_close_pin", "关闭置顶", mapOf(
                    "channelId" to channelId
            ))
            pinnedViewModel.clearPinnedMessage()
        }
        // A retry restarts the view models first and then asks the message view model to retry.
        holder?.withRetry {
            startViewModels()
            mViewModel?.onRetry()
        }
        etSmallChat.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                Analytics.trackEventWithLabel("input_typing", "输入文字", mapOf(
                        "channelId" to channelId
                ))
            }
        }
        etSmallChat.setOnMentionInputListener(object : MentionEditText.MentionInputListener {
            override fun onMentionTriggered(triggerType: Int) {
                // Trigger 0 opens the user picker with the server id and the mention_everyone
                // permission, returning under 273; any other trigger opens the channel mention
                // page.
                if (triggerType == 0) {
                    DebugLog.log(
                        "channelFragment",
                        channelViewModel.hasPermission("mention_everyone").toString()
                    )
                    startActivityForResult(Intent(
                        requireActivity(),
                        ChannelMentionUserActivity::class.java
                    ).apply {
                        putExtra("server_id_params", serverId)
                        putExtra(
                            "has_mention_everyone",
                            channelViewModel.hasPermission("mention_everyone")
                        )
                    }, 273)
                } else {
                    findNavController().navigate(R.id.channelMentionChannelFragment)
                }
            }
        })
        etSmallChat.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Scrolls to the bottom only when the line count grows: 2 → 3 lines scrolls, 3 → 2
                // does not. lastLineCount is updated after every change.
                if (etSmallChat.lineCount > lastLineCount) {
                    try {
                        scrollToBottom()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                lastLineCount = etSmallChat.lineCount

            }

            override fun onTextChanged(ch: CharSequence?, start: Int, before: Int, count: Int) {
                // Send is enabled only when the text is not blank after trimming.
                inputViewModel.setSendEnabled(!TextUtils.isEmpty(ch?.trim()))

            }

            override fun beforeTextChanged(ch: CharSequence?, start: Int, befoer: Int, count: Int) {

            }
        })

        tvLatestPinnedMessage.setOnClickListener{
            Analytics.trackEventWithLabel("channel_click_pin", "点击置顶", mapOf(
                    "channelId" to channelId
            ))
            // Without a pinned message the id is empty, and the pinned list opens without a
            // target.
            val messageId = pinnedViewModel.getPinnedInfo().value?.messageVm?.id ?:""
            navigateToMessage(messageId)
        }
        flLastBargeMessage?.setOnClickListener {
            // If the badge message is loaded, it is scrolled into view, flagged and rebound. The
            // three badge views are then slid 150 dp right while fading to 0 over 500 ms; their
            // visibility is not changed.
            mViewModel?.findMessage(latestBadgeMessageId)?.let { message ->
                recyclerView?.scrollToPosition(message.pos)
                message.highlight = true
                dataAdapter.notifyItemChanged(message.pos, BaseMessageViewHolder.ReservedPlaceholderAlt())
            }
            flLastBargeMessage?.animate()?.translationX(ScreenUtil.dp2px(150F).toFloat())
                ?.alpha(0F)
                ?.setDuration(500)?.start()
            ivMentionIcon.animate()?.translationX(ScreenUtil.dp2px(150F).toFloat())
                ?.alpha(0F)
                ?.setDuration(500)?.start()
            tvLastBargeMessage?.animate()?.translationX(ScreenUtil.dp2px(150F).toFloat())
                ?.alpha(0F)
                ?.setDuration(500)?.start()
        }
        tvMultipleDelete.setOnClickListener {
            WarnBuilder(requireContext()).apply {
                withTitle("删除消息")
                withInfo("是否确认删除当前消息")
                withPositiveListener(object : OnConfirmListener {
                    override fun onClick(commonDialog: CommonDialog) {
                        val buffer = (dataAdapter as MultipleSelectAdapter).selectedArray
                        // With nothing selected, the toast shows and return leaves the dialog
                        // open, since dismiss is not reached.
                        if (buffer.size() == 0) {
                            ToastUtils.showMessage("还未选择任何消息")
                            return
                        }
                        mViewModel?.deleteMessages(buffer, channelViewModel.hasPermission("violation_manage"))
                        commonDialog.dismiss()
                    }
                })
            }.create().show()
        }
        tvMultipleShare.setOnClickListener {
            val buffer = (dataAdapter as MultipleSelectAdapter).selectedArray
            if (buffer.size() == 0) {
                ToastUtils.showMessage("还未选择任何消息")
                return@setOnClickListener
            }
            // Between 1 and 50 selected messages can be shared; 51 shows the toast.
            if (buffer.size() > 50){
                ToastUtils.showMessage("选择消息不能超过50条")
                return@setOnClickListener
            }
            Analytics.trackEventWithLabel("channel_select_messages_finished", "多选消息完成", mapOf(
                    "channelId" to channelId
            ))
            shareSelectedMessages()
        }
        ivMentionChannel.setOnClickListener {
            inputViewModel.getEditText().let { editText ->
                editText.text?.insert(editText.selectionStart, "#")
            }
        }
        ivMentionUser.setOnClickListener {
            inputViewModel.getEditText().let { editText ->
                editText.text?.insert(editText.selectionStart, "@")
            }
        }
    }


    /**
     * A non-empty last id is written into the channel's unread info and posted as a
     * ChannelUnreadHolder. The select-mode LiveData drives toggleSecondaryLayout, and any position
     * change rebinds every row.
     */
    override fun observerViewModel() {
        super.observerViewModel()
        mViewModel?.let {
            it.lastIdLiveData
                .observe(this, Observer {
                    if (!TextUtils.isEmpty(it)) {
                        channelViewModel?.getChannel()?.unread?.let { channelUnreadVm ->
                            channelUnreadVm.lastUnreadId = it
                            EventBus.get(ChannelUnreadHolder::class.java).post(ChannelUnreadHolder(channelUnreadVm))
                        }
                    }
                })
            it.getMultipleSelectMode().observe(this, Observer<Boolean> {
                toggleSecondaryLayout(it)
            })
            it.positionLiveData.observe(this, Observer { dataAdapter.notifyDataSetChanged() })
            // A multi-select delete has ended: the list shows what is left and select mode closes.
            it.loadingState.observe(this, Observer {
                dataAdapter.notifyDataSetChanged()
                toggleSecondaryLayout(false)
            })
        }
    }

    /**
     * Puts the selection buffer object itself in the global cache under "share_messages" before
     * navigating. Leaving select mode does not clear it, because the base clears only on entry.
     */
    private fun shareSelectedMessages() {
        val buffer = (dataAdapter as MultipleSelectAdapter).selectedArray
        inviteServerVm?.let {
            CacheProvider.getInstance().globalCache.put("share_messages", buffer)
            ChatInviteMessagesRoute.navigate(it)
            toggleSecondaryLayout(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.channel_activity_chat
    }

    /**
     * In select mode the input group is removed and the pinned and more buttons are hidden; both
     * are restored on exit.
     */
    override fun toggleSecondaryLayout(open: Boolean) {
        super.toggleSecondaryLayout(open)
        if (open) {
            llSmallInputViewGroup?.visibility = View.GONE
            toolbarPinned.visibility = View.INVISIBLE
            toolbarMore.visibility = View.INVISIBLE
        } else {
            llSmallInputViewGroup?.visibility = View.VISIBLE
            toolbarPinned.visibility = View.VISIBLE
            toolbarMore.visibility = View.VISIBLE
        }
    }

    /**
     * When the page opened with unread messages and the target is the last unread id, the row
     * after it is put at the top, clamped to the last index and without a highlight. Example: that
     * message at index 12 of 30 → index 13; at index 29 → 29. If it is not loaded, nothing
     * happens; every other case goes to the base scroll.
     */
    override fun scrollToMessage(messageId: String?) {
        if (unreadCount != 0) {
            if (!TextUtils.isEmpty(latestNormalMessageId) && messageId == latestNormalMessageId) {
                mViewModel?.findMessage(messageId)?.let {
                    linearLayoutManager.scrollToPositionWithOffset(
                        Math.min(
                            it.pos + 1,
                            dataAdapter.itemCount - 1
                        ), 0
                    )
                    return
                }
                return
            }
        }
        super.scrollToMessage(messageId)
    }



    override fun onItemChanged(it: ChangeItemInfo<MessageVm>) {
        super.onItemChanged(it)
        // A removed message is passed to the pinned view model, and a text change carrying an
        // EmbedsPayload updates it there too.
        if (it.type == 1) {
            it.data?.let {message ->
                pinnedViewModel.onMessageDeleted(message)
            }
        } else if (it.type == 2 && it.payload is MessageTextViewBinder.EmbedsPayload) {
            if (it.data is TextVm) {
                pinnedViewModel.onMessageUpdated(it.data as TextVm)
            }
        }
    }

    override fun setQuoteMessage(messageVm: MessageVm?) {
        super.setQuoteMessage(messageVm)
        //处理@频道成员
        messageVm?.let {
            // For another user's message whose type is not 4, the editor text is replaced by a
            // mention of its author: "@ " with the last character deleted leaves "@". The quote
            // line then shows the rendered text for TextVm and the raw content otherwise.
            if (!UserSession.isCurrentUser(messageVm.user?.avatarVm?.userId) && messageVm.type != 4) {
                etSmallChat?.setText("@ ")
                etSmallChat?.text?.let { text ->
                    text.delete(text.length - 1, text.length)
                    etSmallChat.setSelection(text.length)
                    etSmallChat.insertAtMention(messageVm.user?.avatarVm?.userId, messageVm.user?.avatarVm?.alias)
                }
                tvQuote?.text = if (messageVm is TextVm) messageVm.renderContent else messageVm.content
            }
        }
    }
    /**
     * Set in initView from the channel's last unread id and compared with the target in
     * scrollToMessage.
     */
    private lateinit var latestNormalMessageId: String
    //标记上次输入框输入的行数
    private var lastLineCount: Int = 0
    /**
     * Scoped to this fragment through ViewModelProvider(this, …). The factory receives the
     * repositories, the message file DAO, the channel and server ids and the unread state.
     */
    override fun getViewModel(): ChannelMessageViewModel {
        return ViewModelProvider(
            this,
            ChannelMessageViewModelFactory(
                ServiceHub.getInstance().messageRepository,
                ServiceHub.getInstance().uploadRepository,
                lastUnreadId,
                channelViewModel.getChannel()?.id ?: "",
                ArkDatabase.instance.getMessageFileDao(),
                channelViewModel?.getChannel()?.serverId ?: "",
                if (unreadCount == 0) "" else channelViewModel?.getChannel()?.unread?.lastUnreadId ?: "",
                unreadCount
            )
        ).get(ChannelMessageViewModel::class.java)
    }

    /**
     * Called from initView and again on each retry.
     */
    private fun startViewModels() {
        channelViewModel.onStart()
        stickerViewModel.onStart()
        pinnedViewModel.loadPinnedInfo()
        pinnedViewModel.onLoadData()
        pinnedViewModel.subscribeEvents()
    }

    private fun observeViewState() {
        // State 1 shows loading, 2 shows content and may prompt for notifications, and 3 shows the
        // failure view.
        mViewModel?.viewState?.observe(this, Observer<Int> {
            if (it !== null && it == 1) {
                showLoading()
            }
            if (it !== null && it == 2) {
                showContent()
                showNotificationIfNeeded()
            }
            if (it !== null && it == 3) {
                showLoadFailed()
            }
        })
    }

    private fun observePermissions() {
        channelViewModel.permissionsLiveData.observe(this, Observer {
            // Permission updates apply only while the activity's channel is still this page's
            // channel.
            if (channelViewModel.getChannel()?.id == channelId) {
                setInputEnabled(channelViewModel.hasPermission("create_message"))
            }
        })
    }



    override fun sendMessage() {
        super.sendMessage()
        Analytics.trackEventWithLabel("input_text_sent", "文字发送成功", mapOf(
                "channelId" to channelId
        ))
    }

    private fun observePinnedMessage() {
        pinnedViewModel.getPinnedInfo().observe(this, Observer {
            // The pinned icon shows whether any pinned messages exist, and the banner follows the
            // latest pinned message.
            toolbarPinned.setImageResource(
                if ((it?.pinnedMessageCount
                        ?: 0) > 0
                ) R.drawable.channel_chat_hava_pinned_message else R.drawable.channel_chat_not_have_pinned_message
            )
            updatePinnedMessage(it?.messageVm)

        })
    }

    /**
     * 显示通知
     */
    private fun showNotificationIfNeeded() {
        // The prompt is shown only when notifications are off and at least 7 days have passed
        // since the stored time; the current time is then saved.
        if (!PushUtil.areNotificationsEnabled2(WeakReference(requireContext()))
            && TimeUtils.daysBetween(SpUtils.getInstance().getLong("notification_datetime"), System.currentTimeMillis()) >= 7
        ) {
            DialogUtils.show(NotificationDialogFragment(), childFragmentManager)
            SpUtils.getInstance().putLong(
                "notification_datetime",
                System.currentTimeMillis()
            )
        }
    }
    /**
     * 设置输入框是否可用
     */
    private fun setInputEnabled(enable: Boolean) {
        etSmallChat.isEnabled = enable
        flEmojiSend.isEnabled = enable
        flFastPhrase.isEnabled = enable
        ivImageSend.isEnabled = enable
        ivFileSend.isEnabled = enable
        ivMentionChannel.isEnabled = enable
        btTextSend.isEnabled = enable
        ivMentionUser.isEnabled = enable
        editTextExpand.isEnabled = enable
        // Enabled input has an empty hint; disabled input shows the disabled string.
        etSmallChat.hint =
            if (enable) "" else getString(R.string.channel_chat_disable)
    }

    /**
     * A null or unpinned message hides the banner. A pinned one shows the pinner's name and its
     * content with the name part in bold. Example: name "Ann" → length 3, so 0 to 8 covers "Ann
     * 置顶了:".
     */
    private fun updatePinnedMessage(messageVm: MessageVm?) {
        val hidePinned = {
            tvLatestPinnedMessage.visibility = View.GONE
            markReadPinnedMessagePlaceholder.visibility = View.GONE
            llLatestPinnedMessage.visibility = View.GONE
            latestPinnedSplitLineView.visibility = View.GONE
            flLastBargeMessageLine.visibility = View.GONE
        }
        val showPinned = { message: MessageVm ->
            tvLatestPinnedMessage.visibility = View.VISIBLE
            flLastBargeMessageLine.visibility = View.VISIBLE
            markReadPinnedMessagePlaceholder.visibility = View.VISIBLE
            llLatestPinnedMessage.visibility = View.VISIBLE
            latestPinnedSplitLineView.visibility = View.VISIBLE
            val nameLength = message.pinnedUserName?.length ?: 0
            val content: CharSequence? = if (message is TextVm) message.renderContent else message.content
            val builder = SpannableStringBuilder("${message.pinnedUserName} 置顶了:\n$content")
            // 高亮 "<用户名> 置顶了:" 部分
            builder.setSpan(barSpan, 0, nameLength + 5, 18)
            tvLatestPinnedMessage.text = builder
        }
        messageVm?.let {
            if (it.pinned) {
                showPinned(it)
            } else {
                hidePinned()
            }
        } ?: hidePinned()
    }
    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        super.registerItemViewBinder(rvAdapter)
        // Unread markers are rendered by their own binder, with the same rule as every other row.
        rvAdapter.register(UnReadMessageVm::class.java, MessageUnreadViewBinder(getViewBinderConfig()))
    }

    override fun unregisterEvent() {
        super.unregisterEvent()
        // The emoji panel's page callback is removed after the base cleanup.
        llEmotion?.unregisterPageCallback()
    }

    override fun getViewBinderConfig(): MessageViewHolderShowRule {
        return messageBinder
    }

    //跳转到置顶消息
    private fun navigateToMessage(messageId: String) {
        // The emojis are handed to the pinned view model before navigating; an empty id opens the
        // list without a target.
        pinnedViewModel.setEmojis(stickerViewModel.emojis)
        findNavController().navigate(
            ChatDirections.chatToPinned(
                channelViewModel.getChannel()?.title ?: "",
                channelViewModel.hasPermission("violation_manage"),
                messageId
            )
        )
    }

    // ================== 跨 fragement 获取 ViewModel==================
    /**
     * 获取宿主 Activity 的 ViewModelStore / Factory
     * 保证生命周期和 Activity 保持一致
     */
    class ChannelActivityViewModelStoreProvider(private val fragment: Fragment) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    class ChannelActivityViewModelFactoryProvider(private val fragment: Fragment)
        : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    class ChannelActivityStoreProvider(private val fragment: Fragment) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    class ChannelActivityFactoryProvider(private val fragment: Fragment) :
        () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    class ChannelActivityStoreProvider2(private val fragment: Fragment) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    class ChannelActivityFactoryProvider2(private val fragment: Fragment) :
        () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    // ================== BackStack ViewModel ==================
    /**
     * 获取导航图的 ViewModel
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
        override fun invoke(): ViewModelStore {
            return backStackEntry.value.viewModelStore
        }
    }

    class BackStackViewModelFactoryProvider(
        private val factoryProducer: (() -> ViewModelProvider.Factory)?,
        private val backStackEntry: Lazy<NavBackStackEntry>,
        private val navArgsClass: KClass<*>
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            factoryProducer?.invoke()?.let {
                //用户自定义提供的 Factory，直接返回
                return it
            }
            return backStackEntry.value.defaultViewModelProviderFactory
        }
    }

    // 恢复草稿
    class DraftRestorer(
        private val draft: Draft,
        private val fragment: ChannelChatFragment
    ) :
        Runnable {
        /**
         * The editor is looked up through the fragment's view when the runnable runs, and nothing
         * happens if that view is gone. The saved ranges are added to the editor's own range list.
         */
        override fun run() {
            fragment.view?.findViewById<MentionEditText>(R.id.etSmallChat)?.setText(draft.content)
            // 需要 setText 之后在添加 range
            fragment.view?.findViewById<MentionEditText>(R.id.etSmallChat)?.mentionRangeList?.addAll(draft.mentionRanges)
        }
    }

    object ChannelMultipleSelectAdapterProvider : () -> MultipleSelectAdapter {
        override fun invoke(): MultipleSelectAdapter {
            return MultipleSelectAdapter()
        }
    }

    object MentionTextAppearanceProvider :
        () -> TextAppearanceSpan {
        override fun invoke(): TextAppearanceSpan {
            // Returns a new span on every call, sized from the base text dimension and coloured
            // with a fixed ARGB value.
            return TextAppearanceSpan(
                null, 0,
                ResourcesUtil.getDimens(R.dimen.base_text_4_size).toInt(),
                ColorStateList.valueOf(0xFF8698B0.toInt()), null
            )
        }
    }
}
