/*
 * Builds a shareable invite poster inside `llMessage`. It reads an `InviteServerVm` from the
 * intent and a `SparseArray` of messages from the global cache, then adds a top view, one view per
 * message sorted by creation time, and a bottom view with a QR code. The share buttons and the
 * save button each wait for storage permission first. Sharing captures `llMessage` as a bitmap
 * once, keeps it in `screenshot` and reuses it. `unregisterEvent` removes the cached messages, so
 * the caller must put them in the cache before this screen opens.
 */
package com.u17173.ark_client_android.page.channel.chat.invite

import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.invite.viewbinder.InviteMessagesBottomViewBinder
import com.u17173.ark_client_android.page.channel.chat.invite.viewbinder.InviteMessagesTopViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageFileViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageImageViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageStickerViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemPinnedViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageSystemWelcomeViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageTextViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageVideoViewBinder
import com.u17173.ark_data.vm.FileVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.InviteMessageBottom
import com.u17173.ark_data.vm.InviteServerVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PinnedVm
import com.u17173.ark_data.vm.PrivateChatTopMessageVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.SystemRemindVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_data.vm.UnReadMessageVm
import com.u17173.ark_data.vm.VideoVm
import com.umeng.socialize.bean.SHARE_MEDIA
import app.util.FileUtils
import app.util.ToastUtils
import app.message.click.MessageClickListener
import app.message.rule.MessageViewHolderShowRule
import app.channel.chat.user.viewholder.NicknameViewHolder
import app.qrcode.QrCodeUtil
import app.share.ShareHelper
import app.net.ErrorReporter
import app.net.ImageUrls
import app.net.PlatformConfigs
import app.net.requestStoragePermission
import app.channel.mapper.MessageVmMapper
import app.util.ViewBitmapUtils
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.chat_activity_invite_messages.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/page/chat/invite/messages")
class ChatInviteMessagesActivity : BaseActivity<BaseViewModel>() {

    /**
     * Given to `MessageViewHolderShowRule` so the message views on the poster do nothing on click;
     * the long click returns false, so it is never consumed.
     */
    private class NoOpMessageListener: MessageClickListener {
        override fun onMessageClick(view: View, messageVm: MessageVm?) {}
        override fun onMessageLongClick(view: View, messageVm: MessageVm?): Boolean {
            return false
        }
    }

    /**
     * `compareValues` ranks null below any value, so messages with no `time` or no `createTime`
     * sort first; for example, times null, 5 and 3 come out as null, 3, 5.
     */
    private class MessageTimeComparator: Comparator<MessageVm> {
        override fun compare(o1: MessageVm, o2: MessageVm): Int {
            return compareValues(o1.time?.createTime, o2.time?.createTime)
        }
    }

    /**
     * Filled by the first `share` call and reused by later shares and by `saveScreenshot`;
     * `saveScreenshot` reads it but never stores its own capture here.
     */
    private var screenshot: Bitmap? = null

    private val inflater: LayoutInflater by lazy { LayoutInflater.from(this) }
    private val messageListener: MessageClickListener by lazy { NoOpMessageListener() }
    private val messageAdapter: MessageViewHolderShowRule by lazy { MessageViewHolderShowRule(NicknameViewHolder::class.java, messageListener,"", "", 0) }
    /**
     * Null when the extra is missing or is not an `InviteServerVm`; `renderContent` then adds
     * nothing.
     */
    private val inviteServer: InviteServerVm? by lazy { intent?.getParcelableExtra("invite_server") as? InviteServerVm }

    private val fileViewBinder: MessageFileViewBinder by lazy { MessageFileViewBinder(messageAdapter) }
    private val imageViewBinder: MessageImageViewBinder by lazy { MessageImageViewBinder(messageAdapter) }
    private val textViewBinder: MessageTextViewBinder by lazy { MessageTextViewBinder(messageAdapter) }
    private val videoViewBinder: MessageVideoViewBinder by lazy { MessageVideoViewBinder(messageAdapter) }

    private val topViewBinder: InviteMessagesTopViewBinder by lazy { InviteMessagesTopViewBinder() }
    private val bottomViewBinder: InviteMessagesBottomViewBinder by lazy { InviteMessagesBottomViewBinder() }

    private val stickerViewBinder: MessageStickerViewBinder by lazy { MessageStickerViewBinder(messageAdapter) }
    private val pinnedViewBinder: MessageSystemPinnedViewBinder by lazy { MessageSystemPinnedViewBinder(messageAdapter) }
    private val welcomeViewBinder: MessageSystemWelcomeViewBinder by lazy { MessageSystemWelcomeViewBinder(messageAdapter) }

    /**
     * Null when the key is absent or holds another type; the cast to `SparseArray<MessageVm>` is
     * unchecked.
     */
    private val shareMessages: SparseArray<MessageVm>? by lazy {
        CacheProvider.instance.globalCache.get("share_messages") as? SparseArray<MessageVm>
    }

    override fun getLayoutId(): Int = R.layout.chat_activity_invite_messages

    /**
     * No view model is used, because this screen only renders data handed to it.
     */
    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun initView() {
        renderContent()
    }

    override fun observerData() {

    }

    private fun renderContent() {
        val inviteServer = inviteServer
        val shareMessages = shareMessages
        // Both inputs are required; if either is missing, not even the top view is added.
        if (inviteServer == null || shareMessages == null) {
            return
        }

        // 顶部
        bindTopView(inviteServer)

        val messages = ArrayList<MessageVm>()
        // `valueAt` walks the array in key order, and that is the order messages keep when their
        // times are equal, since `sortWith` is stable.
        for (i in 0 until shareMessages.size()) {
            val messageVm = shareMessages.valueAt(i)
            // The `continuous` and `showUser` flags below are written on the objects `copyMessage`
            // returns.
            messages.add(MessageVmMapper.copyMessage(messageVm))
        }

        if (messages.size > 1) { // 按照时间排序
            messages.sortWith(MessageTimeComparator())
        }

        // `index` counts every message, including those that produce no view. If the first message
        // yields no view, the first view that is added still gets an 8 or 24 dp top margin.
        var index = 0
        // last message whose view was actually added
        var lastMessage: MessageVm? = null

        for (messageVm in messages) {
            // 设置是否展示头像
            val userId = messageVm.user?.avatarVm?.userId
            // Compared with the last added message, not the previous one in the list. Two null
            // user ids also match, so a first message with no user id is marked `continuous` and
            // its user is hidden.
            if (userId == lastMessage?.user?.avatarVm?.userId) {
                messageVm.continuous = true
                messageVm.user?.showUser = false
            } else {
                messageVm.continuous = false
                messageVm.user?.showUser = true
            }

            // 添加
            val view = createMessageView(messageVm)
            if (view != null) {
                val lp = LinearLayout.LayoutParams(view.layoutParams.width, view.layoutParams.height)
                // Top margins work like this for messages from users u1, u1 and u2: 0 dp for the
                // first, 8 dp for the second because it is continuous, and 24 dp for the third
                // because a new user starts there.
                when (index) {
                    0 -> lp.setMargins(0, 0, 0, 0)
                    else -> if (messageVm.continuous) {
                        lp.setMargins(0, ScreenUtil.dp2px(8f), 0, 0)
                    } else {
                        lp.setMargins(0, ScreenUtil.dp2px(24f), 0, 0)
                    }
                }
                llMessage.addView(view, lp)
                lastMessage = messageVm
            }
            index++
        }

        // 二维码
        try {
            var src: String
            // With `rejectVisitor` set, the QR code encodes the platform config string instead of
            // the invite link. A missing invite code becomes an empty string in the link.
            if (inviteServer.rejectVisitor) {
                src = PlatformConfigs.platform.toString()
            } else {
                src = ImageUrls.buildInviteLink(inviteServer.inviteCode ?: "")
            }
            // Encodes a square bitmap 67 dp on each side.
            val qrBitmap = QrCodeUtil.encodeQrCode(src, ScreenUtil.dp2px(67f), ScreenUtil.dp2px(67f))

            val inviteMessageBottom = InviteMessageBottom()
            inviteMessageBottom.inviteCode = inviteServer.inviteCode
            inviteMessageBottom.secretCode = inviteServer.secretCode
            inviteMessageBottom.qrBitmap = qrBitmap

            llMessage.addView(createBottomView(inviteMessageBottom))
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun registerEvent() {
        // 分享
        ivWxShare.setOnClickListener {
            // Sharing runs only in the callback that `requestStoragePermission` invokes. The same
            // pattern holds for every share button and for the save button.
            requestStoragePermission {
                share(SHARE_MEDIA.WEIXIN)
            }
        }

        ivPyShare.setOnClickListener {
            requestStoragePermission {
                share(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        }

        ivQQShare.setOnClickListener {
            requestStoragePermission {
                share(SHARE_MEDIA.QQ)
            }
        }

        ivQZoneShare.setOnClickListener {
            requestStoragePermission {
                share(SHARE_MEDIA.QZONE)
            }
        }

        ivWbShare.setOnClickListener {
            requestStoragePermission {
                share(SHARE_MEDIA.SINA)
            }
        }

        ivSaveBill.setOnClickListener {
            requestStoragePermission {
                saveScreenshot()
            }
        }

        // Closes the screen; the cache entry is cleared in `unregisterEvent`.
        ivShareClose.setOnClickListener { finish() }
    }

    override fun observerEvent() {

    }

    private fun createBottomView(messageVm: InviteMessageBottom): View? {
        // The holder is created with `llMessage` as its parent but is appended without explicit
        // layout params, unlike the message views.
        val holder = bottomViewBinder.onCreateViewHolder(inflater, llMessage)
        holder.setData(messageVm)
        return holder.itemView
    }

    private fun createMessageView(messageVm: MessageVm): View? {
        // `UnReadMessageVm` yields null and is skipped by the caller. `PrivateChatTopMessageVm` is
        // inflated with the welcome binder but gets no `setData`.
        return when (messageVm) {
            is FileVm -> {
                val holder = fileViewBinder.onCreateViewHolder(inflater, llMessage)
                holder.setData(messageVm)
                holder.itemView
            }
            is ImageVm -> {
                val holder = imageViewBinder.onCreateViewHolder(inflater, llMessage)
                holder.setData(messageVm)
                holder.itemView
            }
            is TextVm -> {
                val holder = textViewBinder.onCreateViewHolder(inflater, llMessage).also {
                    it.setData(messageVm)
                }
                holder.itemView
            }
            is VideoVm -> {
                val holder = videoViewBinder.onCreateViewHolder(inflater, llMessage).also {
                    it.setData(messageVm)
                }
                holder.itemView
            }
            is PinnedVm -> {
                val holder = pinnedViewBinder.onCreateViewHolder(inflater, llMessage).also {
                    it.setData(messageVm)
                }
                holder.itemView
            }
            is StickerVm -> {
                val holder = stickerViewBinder.onCreateViewHolder(inflater, llMessage).also {
                    it.setData(messageVm)
                }
                holder.itemView
            }
            is SystemRemindVm -> {
                val holder = welcomeViewBinder.onCreateViewHolder(inflater, llMessage).also {
                    it.setData(messageVm)
                }
                holder.itemView
            }
            is PrivateChatTopMessageVm -> {
                val holder = welcomeViewBinder.onCreateViewHolder(inflater, llMessage)
                holder.itemView
            }
            is UnReadMessageVm -> null
        }
    }

    private fun saveScreenshot() {
        this.lifecycleScope.launch {
            // The view is captured on the main thread; only the gallery write moves to
            // `Dispatchers.IO`.
            val saveBitmap = screenshot ?: ViewBitmapUtils.captureView(llMessage)

            // Exceptions are caught inside the IO block and turned into false, so the coroutine
            // itself never fails on a save error.
            val saved = withContext(Dispatchers.IO) {
                try {
                    FileUtils.saveImageToGallery(this@ChatInviteMessagesActivity, saveBitmap)
                    true
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    false
                }
            }

            // The toast is shown after the IO block only when the save did not throw.
            if (saved) {
                ToastUtils.showMessage("保存海报成功")
            }
        }
    }

    private fun share(plat: SHARE_MEDIA) {
        // Captured at most once, so every later share sends the same bitmap even if `llMessage`
        // has changed since.
        screenshot = screenshot ?: ViewBitmapUtils.captureView(llMessage)
        ShareHelper.shareImage(WeakReference(this), screenshot, plat)
    }

    private fun bindTopView(inviteServer: InviteServerVm) {
        // Adds the top view to `llMessage` before any message view, so it always comes first.
        val holder = topViewBinder.onCreateViewHolder(inflater, findViewById(R.id.llMessage))
        holder.setData(inviteServer)
        findViewById<LinearLayout>(R.id.llMessage).addView(holder.itemView)
    }

    override fun unregisterEvent() {
        // Removes the shared messages from the global cache.
        CacheProvider.instance.globalCache.remove("share_messages")
    }
}
