/*
 * Runs a one-to-one chat screen on top of BaseChatFragment. It reads the navigation arguments,
 * builds a PrivateChatViewModel from ServiceHub repositories, and wires the input panel, sticker
 * panel, list spacing and toolbar actions. channelId starts from the arguments and is replaced
 * whenever the view model's privateChat emits; that also updates the item config and reloads the
 * draft. One draft slot in the global cache holds the input text plus the channel id it belongs
 * to. The more-menu actions go through a confirmation dialog, a progress dialog and the view
 * model, and loadingState closes the progress dialog and, on success, finishes the activity.
 */
package com.u17173.ark_client_android.page.user.chat

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.ChatItemMidDecoration
import com.u17173.ark_client_android.compoent.edittext.MentionEditText
import com.u17173.ark_client_android.compoent.header.ChatHeader
import com.u17173.ark_client_android.page.channel.chat.BaseChatFragment
import com.u17173.ark_client_android.page.channel.chat.panel.MorePanel
import com.u17173.ark_client_android.page.channel.chat.panel.StickerPanel
import com.u17173.ark_client_android.page.channel.chat.sticker.StickerViewModel
import com.u17173.ark_client_android.page.channel.chat.sticker.StickerViewModelFactory
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MultipleSelectAdapter
import com.u17173.ark_client_android.page.user.chat.viewbinder.PrivateChatTopViewBinder
import com.u17173.ark_data.database.ArkDatabase
import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PrivateChatTopMessageVm
import com.u17173.ark_data.vm.PrivateChatVm
import app.util.ToastUtils
import app.dialog.CommonDialog
import app.ark.client.core.dialog.DialogHelper as DialogShower
import app.chat.events.IdEvent
import app.chat.events.IdRefEvent
import app.chat.events.UserIdEvent
import app.navigation.page.ReportRouter
import app.navigation.page.UserInfoRouter
import app.chat.input.PanelManager as ChatInputView
import app.message.rule.MessageViewHolderShowRule as ChatItemViewBinderConfig
import app.message.click.CallbackMessageClickListener as ChatMessageClickListener
import app.channel.chat.user.viewholder.NicknameTimeViewHolder
import app.net.Analytics
import app.data.ServiceHub

class PrivateChatFragment : BaseChatFragment<PrivateChatViewModel>() {

    private val navArgs by navArgs<PrivateChatFragmentArgs>()

    /**
     * Empty until initView copies navArgs.channelId, then overwritten by each privateChat
     * emission; analytics, drafts and posted events read whichever value is current.
     */
    override var channelId = ""
    override val userAlias: String by lazy { navArgs.username }

    /**
     * Only passed on to the view model factory; it is not read anywhere else in this fragment.
     */
    private val chatTargetId: String by lazy { navArgs.aroundId }

    // line count of the input box after the last text change
    private var lineCount = 0

    /**
     * First access must come after the view exists: requireView() and recyclerView!! both throw
     * otherwise. The views are looked up once, so the panel keeps the first view's instances.
     */
    override val inputPanel: ChatInputView by lazy {
        ChatInputView(
            requireContext(),
            QMUIViewHelper.getActivityRoot(activity),
            recyclerView!!,
            requireView().findViewById(R.id.llSmallInputViewGroup),
            requireView().findViewById(R.id.llBottomOperation),
            requireView().findViewById<View>(R.id.llMoreSelector) as MorePanel,
            requireView().findViewById(R.id.llEmotion)
        )
    }

    private val messageActionHelper: ChatMessageClickListener by lazy {
        // Clicks on the id "private_chat_top_id" are ignored. Other clicks log the event and open
        // the bottom dialog only outside multi-select mode. The cast assumes dataAdapter is a
        // MultipleSelectAdapter and throws otherwise.
        ChatMessageClickListener { messageId ->
            if (messageId == "private_chat_top_id") {
                return@ChatMessageClickListener
            }
            if (!(dataAdapter as MultipleSelectAdapter).selectMode) {
                //统计长按单条消息查看更多
                Analytics.trackEventWithLabel(
                    "channel_open_message_context",
                    "长按单条信息查看更多",
                    mapOf("channelId" to channelId, "messageId" to (messageId ?: ""))
                )
                DialogShower.show(
                    PrivateChatMessageBottomDialogFragment.newInstance(messageId, channelId),
                    childFragmentManager
                )
            }
        }
    }

    override fun getViewBinderConfig(): ChatItemViewBinderConfig = chatItemViewBinderConfig

    /**
     * Starts with navArgs.channelId; the privateChat observer later writes the server-side id into
     * its channelId field, so binders created after that see the new id.
     */
    private val chatItemViewBinderConfig: ChatItemViewBinderConfig by lazy {
        ChatItemViewBinderConfig(
            NicknameTimeViewHolder::class.java,
            messageActionHelper,
            navArgs.channelId,
            "",
            0
        )
    }

    override val channel: Channel by lazy {
        Channel(navArgs.channelId, userAlias, null, null, false)
    }

    /**
     * Scoped to the privateChatFragment navigation graph entry, so fragments in that scope get the
     * same sticker view model and its state.
     */
    override val stickerViewModel: StickerViewModel by navGraphViewModels(R.id.privateChatFragment) {
        StickerViewModelFactory(
            ServiceHub.instance.stickerRepository,
            ServiceHub.instance.uploadRepository
        )
    }

    /**
     * Built on first tap of the more icon. List position 0 shows deleteSessionDialog, 1 shows
     * clearHistoryDialog, and any other position opens the report page for navArgs.userId. After
     * any choice the listener calls b() on the popup.
     */
    private val morePopup: f.u.a.m.f.b? by lazy {
        val dialogList = listOf("删除会话", "清空聊天记录", "举报")
        // Declared before creation so the click listener can refer to the popup that is assigned
        // to it below.
        var popup: f.u.a.m.f.b? = null

        val dialogAdapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, dialogList)

        val listener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> deleteSessionDialog.show()
                1 -> clearHistoryDialog.show()
                else -> ReportRouter.openReportUser(navArgs.userId)
            }
            popup?.b()
        }

        popup = f.u.a.m.f.c.a(
            context,
            ScreenUtil.dp2px(130f),
            ScreenUtil.dp2px(150f),
            dialogAdapter,
            listener
        )
        popup?.apply {
            C(3).D(false).K(1).O(true).I(ScreenUtil.dp2px(5f))
        }
    }

    private val deleteSessionDialog: CommonDialog by lazy {
        CommonDialog.WarnBuilder(requireContext())
            .withTitle("删除对话")
            .withInfo("删除对话后，聊天记录将不会删除。")
            .withNegativeListener(object : CommonDialog.ClickListener {
                // The progress dialog is shown first and stays up until loadingState emits, which
                // dismisses it whatever the result.
                override fun onClick(commonDialog: CommonDialog) {
                    progressDialog.show()
                    mViewModel?.unblockUser()
                    commonDialog.dismiss()
                }
            })
            .create()
    }

    private val clearHistoryDialog: CommonDialog by lazy {
        CommonDialog.WarnBuilder(requireContext())
            .withTitle("清空聊天记录")
            .withInfo("删除对话并清空后，聊天记录将无法恢复。")
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    progressDialog.show()
                    mViewModel?.blockUser()
                    commonDialog.dismiss()
                }
            })
            .create()
    }

    private val progressDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(requireContext())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在提交中")
            .create(true)
    }

    /**
     * Supplies the layout resource that the base class inflates.
     */
    override fun getLayoutId(): Int = R.layout.user_fragment_private_chat

    /**
     * INVISIBLE keeps the toolbar icon's space, so the title does not shift while the secondary
     * layout is shown.
     */
    fun onPanelStateChanged(show: Boolean) {
        toggleSecondaryLayout(show)
        requireView().findViewById<ImageView>(R.id.toolbarMore).visibility =
            if (show) View.INVISIBLE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // once: this runs again each time the page comes back to its view
        mViewModel?.sendThread?.run { if (state == Thread.State.NEW) start() }
    }

    /**
     * ViewModelProvider scoped to this fragment returns an existing instance when there is one, so
     * the factory and its arguments are only used for the first creation.
     */
    override fun getViewModel(): PrivateChatViewModel = ViewModelProvider(
        this, PrivateChatViewModel.PrivateChatViewModelFactory(
            ServiceHub.instance.messageRepository,
            ServiceHub.instance.uploadRepository,
            ServiceHub.instance.userRepository,
            ArkDatabase.instance.getMessageFileDao(),
            chatTargetId,
            navArgs.channelId,
            navArgs.userId
        )
    )[PrivateChatViewModel::class.java]

    override fun initView() {
        super.initView()
        // The mention buttons are hidden for private chats. The text watcher below still toggles
        // the mention-channel visibility through inputDispatcher.
        requireView().findViewById<View>(R.id.llBottomOperation).apply {
            findViewById<ImageView>(R.id.ivMentionUser).visibility = View.GONE
            findViewById<ImageView>(R.id.ivMentionChannel).visibility = View.GONE
        }
        channelId = navArgs.channelId
        // The window neither resizes nor pans for the soft keyboard, so the input panel layout is
        // left to the panel code.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        requireView().findViewById<TextView>(R.id.toolbarTitle).text = userAlias

        (recyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        refreshLayout?.setRefreshHeader(ChatHeader(requireContext()))

        // sticker
        requireView().findViewById<StickerPanel>(R.id.llEmotion)
            .bindViewModel(stickerViewModel, this)

        // Top spacing per row: a MessageVm marked continuous gets 0 dp and every other row gets 24
        // dp. For example, two messages in a row from the same run give 24 dp above the first and
        // 0 dp above the second. Non-MessageVm items also get 24 dp.
        recyclerView?.addItemDecoration(ChatItemMidDecoration { position: Int, outRect: Rect, _: RecyclerView.State ->
            if (dataAdapter.items.isNotEmpty() && position >= 0 && dataAdapter.itemCount >= position) {
                val message: MessageVm? = dataAdapter.items[position] as? MessageVm
                if (message?.continuous == true) {
                    outRect.top = ScreenUtil.dp2px(0f)
                } else {
                    outRect.top = ScreenUtil.dp2px(24f)
                }
            }
        })
        // This first restore uses the channel id from the arguments. The privateChat observer
        // restores again once the real id arrives.
        restoreDraft(channelId)

        // 初始化 sticker
        stickerViewModel.onStart()

    }

    override fun observerData() {
        super.observerData()

        observerViewModel()

        // Each emission retargets the fragment to the chat's id and re-reads the draft for that
        // id.
        mViewModel?.privateChat?.observe(this, Observer<PrivateChatVm> {
            chatItemViewBinderConfig.channelId = it.id
            channelId = it.id
            restoreDraft(channelId)
        })

        // The emitted string is not used; each new value posts an IdRefEvent carrying the current
        // channelId.
        mViewModel?.lastIdLiveData?.observe(this, Observer<String> {
            f.m.a.a.b(IdRefEvent::class.java).post(IdRefEvent(channelId))
        })

        mViewModel?.loadingState?.observe(this, Observer<Boolean> { success ->
            progressDialog.dismiss()
            // On false only the progress dialog closes. On true an IdEvent is posted for the
            // channel, a toast is shown and the hosting activity finishes.
            if (success) {
                f.m.a.a.b(IdEvent::class.java).post(IdEvent(channelId))
                ToastUtils.showMessage("删除成功")
                activity?.finish()
            }
        })
    }

    override fun observerEvent() {
        super.observerEvent()
        f.m.a.a.b(UserIdEvent::class.java)
            .a(this, Observer<UserIdEvent> { event ->
                if (!isStarted()) return@Observer
                UserInfoRouter.openPrivateChatUserInfo(event.userId)
            })
    }

    /**
     * 恢复本地缓存的草稿文字
     */
    private fun restoreDraft(channelId: String) {
        // Only one draft exists across all private chats. Example: leaving channel "A" with "hi"
        // stores "hi" and "A", and reopening "A" restores "hi". Opening channel "B" finds "A"
        // stored and leaves the input untouched. An empty channelId never restores.
        if (!TextUtils.isEmpty(channelId)
            && (CacheProvider.instance.globalCache
                .get("private_draft_chat_channel_id") as? String) == channelId
        ) {
            val content =
                CacheProvider.instance.globalCache.get("private_chat_draft_user_id") as? String
            requireView().findViewById<EditText>(R.id.etSmallChat).setText(content ?: "")
        }
    }

    override fun onDestroyView() {
        // An empty input clears the draft saved earlier for this channel.
        if (!TextUtils.isEmpty(requireView().findViewById<MentionEditText>(R.id.etSmallChat).text?.toString())) {
            CacheProvider.instance.globalCache.put(
                "private_chat_draft_user_id",
                requireView().findViewById<MentionEditText>(R.id.etSmallChat).text?.toString() ?: ""
            )
            // The text is saved even when channelId is empty, but the stored owner id is updated
            // only when channelId is set.
            if (!TextUtils.isEmpty(channelId)) {
                CacheProvider.instance.globalCache
                    .put("private_draft_chat_channel_id", channelId)
            }
        } else if (!TextUtils.isEmpty(channelId)
            && (CacheProvider.instance.globalCache
                .get("private_draft_chat_channel_id") as? String) == channelId
        ) {
            CacheProvider.instance.globalCache.put("private_chat_draft_user_id", "")
        }
        super.onDestroyView()
    }

    override fun registerEvent() {
        super.registerEvent()
        // In multi-select mode the back icon only closes the selection layout and does not finish
        // the activity.
        requireView().findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            try {
                if ((dataAdapter as MultipleSelectAdapter).selectMode) {
                    onPanelStateChanged(show = false)
                    return@setOnClickListener
                }
                activity?.finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        requireView().findViewById<ImageView>(R.id.toolbarMore).setOnClickListener {
            // The more icon is passed to the popup as the anchor view.
            morePopup?.S(requireView().findViewById<ImageView>(R.id.toolbarMore))
        }

        var etSmallChat = requireView().findViewById<EditText>(R.id.etSmallChat)
        etSmallChat.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                //统计输入文字行为
                Analytics.trackEventWithLabel(
                    "input_typing",
                    "输入文字",
                    mapOf("channelId" to channelId)
                )
            }
        }
        etSmallChat.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val text = requireView().findViewById<EditText>(R.id.etSmallChat)
                // Scrolls the list only when the input grows by a line. For example, going from 1
                // to 2 lines scrolls, while 3 back to 2 does not. lineCount always takes the new
                // count.
                if (text.lineCount > lineCount)
                    scrollToBottom()
                lineCount = text.lineCount
            }


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as empty here because of trim().
                inputDispatcher.setMentionChannelVisible(!TextUtils.isEmpty(s?.trim()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    override fun registerItemViewBinder(rvAdapter: MultiTypeAdapter) {
        super.registerItemViewBinder(rvAdapter)
        // Private chats add one extra item type, whose binder receives the avatar from the
        // navigation arguments.
        rvAdapter.register(
            PrivateChatTopMessageVm::class.java,
            PrivateChatTopViewBinder(navArgs.avatar)
        )
    }

    override fun unregisterEvent() {
        super.unregisterEvent()
        // view is accessed with a safe call so that unregistering does nothing when the view is
        // already gone.
        view?.findViewById<StickerPanel>(R.id.llEmotion)?.unregisterPageCallback()
    }

}
