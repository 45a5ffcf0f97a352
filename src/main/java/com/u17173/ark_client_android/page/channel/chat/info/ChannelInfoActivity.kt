/*
 * Shows a channel's details from a ChannelInfoVm passed in the intent: title, intro, a member
 * preview grid, the member count, and modify and delete actions shown only to managers. initView
 * fills the views once. registerEvent connects clicks to routes or to the delete dialog.
 * observerData and observerEvent keep both the labels and the ChannelInfoVm in step with later
 * changes.
 */
package com.u17173.ark_client_android.page.channel.chat.info

import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.dialog.CommonDialog
import app.chat.events.ChannelDetailEvent
import app.chat.events.ChannelIdEvent
import app.chat.events.ChannelRefEvent
import app.navigation.page.ChannelManagerModifyRoute
import app.navigation.page.ChannelMemberInfoRouter
import app.navigation.page.ChannelSearchRouter
import app.navigation.page.ServerUserInfoRoute
import app.data.ServiceHub
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.page.channel.chat.info.viewbinder.MemberPreviewViewBinder
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.ChannelInfoVm
import f.k.a.h_2
import f.m.a.a
import kotlinx.android.synthetic.main.channel_fragment_info.*

@Route(path = "/page/channel/chat/info")
class ChannelInfoActivity : BaseStateActivity<ChannelInfoViewModel>() {

    // Read once, on first access; the as? cast gives null when the extra is missing or is not a
    // ChannelInfoVm, which is why every use below is null-safe.
    private val channelInfoVm by lazy { intent?.getParcelableExtra<Parcelable>("channelInfoParams") as? ChannelInfoVm }
    private val members by lazy { mutableListOf<ServerUser>() }
    // Built on its first show, so the title in its message is fixed at that moment and later
    // renames do not reach it; confirming deletes through the view model, passing an empty
    // category id when there is none.
    private val deleteDialog by lazy {
        CommonDialog.WarnBuilder(this)
                .withTitle("删除频道")
                .withInfo("您真的要删除${channelInfoVm?.title}频道吗？")
                .withNegativeListener(object : CommonDialog.ClickListener {
                    override fun onClick(commonDialog: CommonDialog) {
                        mViewModel?.deleteChannel(channelInfoVm?.categoryId ?: "")
                        commonDialog.dismiss()
                    }
                })
                .create()
    }

    override fun getViewModel(): ChannelInfoViewModel? {
        // The factory only runs when this activity has no ChannelInfoViewModel yet; the channel id
        // falls back to an empty string when there is no ChannelInfoVm.
        return ViewModelProvider(this, ChannelInfoViewModelFactory(
                channelId = channelInfoVm?.id ?: "",
                serverService = ServiceHub.getInstance().serverRepository,
                channelService = ServiceHub.getInstance().channelRepository
        )).get(ChannelInfoViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.channel_fragment_info
    }

    override fun initView() {
        toolbarTitle.text = "频道详情"
        tvTitle.text = channelInfoVm?.title
        tvIntro.text = channelInfoVm?.intro


        // 频道成员
        channelInfoVm?.members?.let {
            // With nine or more members, at most nine are shown plus a placeholder tile; for
            // example, 12 members give 9 avatars and 1 placeholder, two rows of five. With eight
            // members, all eight are shown and no placeholder is added.
            if (it.size >= 9) {
                members.addAll(it.take(9))
                // 占位
                members.add(ServerUser("", id = Int.MIN_VALUE.toString()))
            } else {
                members.addAll(it)
            }
            rvMember.layoutManager = GridLayoutManager(this, 5)
            rvMember.addItemDecoration(GridSpacingItemDecoration(5, 15, 20))
            rvMember.adapter = MultiTypeAdapter(members, members.size).apply {
                return@apply register(ServerUser::class.java, MemberPreviewViewBinder {

                    // Tapping the placeholder opens the full member list; any other tile opens
                    // that user's profile in this server, with missing ids passed as empty
                    // strings.
                    if (it.id == Int.MIN_VALUE.toString()) {
                        channelInfoVm?.apply {
                            ChannelMemberInfoRouter.openChannelMemberInfo(this.serverId, this.memberCount, this.ownerId ?: "")
                        }
                    } else {
                        ServerUserInfoRoute.navigate(
                                userId = it.id ?: "",
                                serverId = channelInfoVm?.serverId ?: "",
                                ownerId = channelInfoVm?.ownerId ?: ""
                        )
                    }
                })
            }
            h_2.g0(this).run {
                K(true)
                b0(true)
                C()
            }
        }

        // Shows 1 when there is no ChannelInfoVm or no count.
        tvMemberCount.text = "${channelInfoVm?.memberCount ?: 1}"

        // Both actions are visible only when hasChannelManager is true, and their click handlers
        // check it again.
        tvDeleteChannel.visibility = if (channelInfoVm?.hasChannelManager == true) View.VISIBLE else View.GONE
        tvModifyChannel.visibility = if (channelInfoVm?.hasChannelManager == true) View.VISIBLE else View.GONE

    }

    override fun observerData() {
        mViewModel?.deleteSuccess?.observe(this, Observer {
            // Only true is acted on; a failed delete posts false, and the screen stays open
            // without a message.
            if (it) {
                a.b(ChannelIdEvent::class.java).post(ChannelIdEvent(channelInfoVm?.id ?: ""))
                ToastUtils.showMessage("删除频道成功")
                finish()
            }
        })
        mViewModel?.titleChanged?.observe(this, Observer {
            // Null or empty titles are ignored; a new title also goes into the ChannelInfoVm so
            // later routes use it.
            if (!TextUtils.isEmpty(it)) {
                tvTitle.text = it
                channelInfoVm?.title = it
                ToastUtils.showMessage("频道名修改成功")
            }
        })
    }

    override fun observerEvent() {
        a.b(ChannelDetailEvent::class.java).a(this, Observer {
            // Copies the received channel's create body, title and intro into the ChannelInfoVm,
            // storing empty strings for a null title or intro, so the next modify request starts
            // from these values.
            channelInfoVm?.createChannelBody = it.channel.createChannelBody
            channelInfoVm?.title = it.channel.title ?: ""
            channelInfoVm?.intro = it.channel.intro ?: ""
            tvTitle.text = it.channel.title
            tvIntro.text = it.channel.intro
            a.b(ChannelRefEvent::class.java).post(ChannelRefEvent(it.channel))
        })
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener {
            finish()
        }
        // 修改频道
        tvModifyChannel.setOnClickListener {
            channelInfoVm?.let { vm ->
                if (vm.hasChannelManager) {
                    // Gets the server, category and channel ids and the current create body from
                    // the ChannelInfoVm.
                    ChannelManagerModifyRoute.navigate(
                            vm.serverId,
                            vm.categoryId,
                            vm.id,
                            vm.createChannelBody
                    )
                }
            }
        }

        // 删除频道
        tvDeleteChannel.setOnClickListener {
            if (channelInfoVm?.hasChannelManager == true) {
                deleteDialog.show()
            }
        }

        // 频道成员
        rlMember.setOnClickListener {
            channelInfoVm?.apply {
                ChannelMemberInfoRouter.openChannelMemberInfo(this.serverId,this.memberCount,this.ownerId ?: "")
            }
        }

        // 对内搜索
        tvSearchChatRecord.setOnClickListener {
            // Search uses the server id, or an empty string when it is unknown.
            ChannelSearchRouter.openChannelSearch(channelInfoVm?.serverId ?: "")
        }
    }

    override fun unregisterEvent() {
    }
}
