/*
 * Shows the public info page of a server and lets the user join it or enter it. initView takes the
 * server id, invite code and joined flag from intent extras. The view model is built with the
 * invite URL, and its inviteInfo LiveData may replace those three fields before it calls
 * loadServer. Each server value is drawn by bindServerInfo. The join button either enters a joined
 * server or runs the validation dispatch in joinServer. A true joinResult, which a
 * ServerVmPlaceholderEvent can also set, posts the server and closes the page, while scrolling
 * fades the toolbar to white.
 */
package com.u17173.ark_client_android.page.server.info

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import app.bus.EventBus as LiveEventBus
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemTopDecoration
import com.u17173.ark_client_android.compoent.scroll.MyNestedScrollView
import com.u17173.ark_client_android.page.server.adpter.LinkShowAdapter
import com.u17173.ark_client_android.page.server.adpter.ServerRolePreviewAdapter
import com.u17173.ark_data.vm.ServerVm
import kotlinx.android.synthetic.main.server_activity_info.*
import app.util.ColorUtils
import app.util.ToastUtils
import app.chat.events.ServerIdHolder
import app.chat.events.ServerVmPlaceholderEvent
import app.chat.events.ServerVmRefEvent
import app.ui.image.loadCover
import app.ui.image.loadTitleImage
import app.ui.drawable.CurveDrawable
import app.navigation.page.ChannelMemberInfoRouter
import app.navigation.page.ImageAnswerPreviewRouter
import app.navigation.page.MainRoute
import app.navigation.page.ValidatePreviewAnswerRoute
import app.navigation.page.ValidatePreviewCorrectAnswerRoute
import app.navigation.page.ValidatePreviewMultiRoute
import app.net.Analytics
import app.data.ServiceHub

@Route(path = "/page/server/info")
class ServerInfoActivity : BaseStateActivity<ServerInfoViewModel>() {

    /**
     * Sum of every vertical scroll delta, never reset, from which the toolbar's opacity is
     * derived.
     */
    private var scrollOffset: Int = 0
    /**
     * Set first in initView and may later be replaced from inviteInfo; reading it before initView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var serverId: String
    private lateinit var inviteCode: String

    /**
     * Reacts to joinResult: on true with a loaded server it posts that server as a
     * ServerVmRefEvent, opens the main route and finishes this page; with false, or with no server
     * loaded yet, the page stays open.
     */
    class JoinResultObserver<T>(
            private val model: ServerInfoViewModel,
            private val activity: ServerInfoActivity
    ) : Observer<Boolean> {

        override fun onChanged(it: Boolean) {
            if (it) {
                model.server.value?.let {
                    LiveEventBus.get(ServerVmRefEvent::class.java)
                            .post(ServerVmRefEvent(it))
                    MainRoute.navigate(false)
                    activity.finish()
                }
            }
            // Runs on every result, so the loading dialog shown before acceptInvite also closes
            // when the join fails.
            activity.joinDialog.dismiss()
        }
    }

    /**
     * Chooses what the main button does; it comes from the intent, then inviteInfo, then each
     * bound server, and the latest of these wins.
     */
    private var joined: Boolean = false

    private val linkAdapter: LinkShowAdapter by lazy { LinkShowAdapter(this) }

    /**
     * Read once, when getViewModel builds the view model; an empty string if the extra is missing.
     */
    private val inviteUrl: String by lazy {
        intent?.getStringExtra("server_invite_url") ?: ""
    }

    private val rolePreviewAdapter: ServerRolePreviewAdapter by lazy {
        // Clicking a role opens the member list of the loaded server; nothing happens before the
        // server has loaded, and a null id is passed as an empty string.
        ServerRolePreviewAdapter(this) {
            mViewModel?.server?.value?.let {
                ChannelMemberInfoRouter.openChannelMemberInfo(it.id
                        ?: "", it.memberCount, it.serverAdministrator)
            }
        }
    }

    /**
     * Lazy loading tip, shown only on the direct-accept paths of joinServer and dismissed by
     * JoinResultObserver.
     */
    private val joinDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加入中")
                .create(true)
    }

    /**
     * Missing extras fall back to empty strings and not joined, and inviteInfo may fill them in
     * later.
     */
    override fun initView() {
        serverId = intent?.getStringExtra("server_id_param") ?: ""
        inviteCode = intent?.getStringExtra("server_invite_code") ?: ""
        joined = intent?.getBooleanExtra("server_is_joined", false) ?: false
        rvLinks.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvLinks.adapter = linkAdapter
        rvLinks.addItemDecoration(CommonItemTopDecoration(19, 10, LinearLayoutManager.VERTICAL))

        rvRoles.adapter = rolePreviewAdapter
        rvRoles.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Index 0 puts this decoration first in the RecyclerView's list of decorations.
        rvRoles.addItemDecoration(CommonItemTopDecoration(0, 15), 0)
    }

    override fun observerData() {
        super.observerData()
        mViewModel?.run {
            server.observe(this@ServerInfoActivity, Observer {
                bindServerInfo(it)
            })
            joinResult.observe(this@ServerInfoActivity, JoinResultObserver<Boolean>(this, this@ServerInfoActivity))
            // A non-null invite info replaces the intent values. loadServer still runs on null,
            // using the intent's serverId, so a page opened only by invite URL loads with an empty
            // id until inviteInfo supplies one.
            inviteInfo.observe(this@ServerInfoActivity, Observer {
                it?.let {
                    this@ServerInfoActivity.serverId = it.serverId ?: ""
                    this@ServerInfoActivity.joined = it.joined
                    this@ServerInfoActivity.inviteCode = it.inviteCode ?: ""
                }
                mViewModel?.loadServer(this@ServerInfoActivity.serverId)
            })
        }
    }

    override fun observerEvent() {
        LiveEventBus
                .get(ServerVmPlaceholderEvent::class.java)
                .observe(this, Observer {
                    // The event is handled as a successful join, so JoinResultObserver posts the
                    // server and closes the page.
                    mViewModel?.joinResult?.value = true
                })
    }

    /**
     * Evaluating inviteUrl here is what reads the invite URL extra.
     */
    override fun getViewModel(): ServerInfoViewModel =
            ServerInfoViewModel(ServiceHub.instanceHolder.serverRepository, inviteUrl)


    /**
     * Chooses a join path from the server's validation type. The question types open a preview
     * route with the question text (empty if null), serverId and inviteCode. Image answers pass
     * the attachment URL instead. "none", or no validation at all, calls acceptInvite straight
     * away behind the loading dialog, and any other type only shows a toast.
     */
    private fun joinServer() {
        val vm = mViewModel
        // Null both when no server has loaded and when the server has no validation; either way
        // the direct accept below runs.
        val serverValidationVm = vm?.server?.value?.serverValidationVm
        if (serverValidationVm != null) {
            when (serverValidationVm.type) {
                "answer" -> {
                    ValidatePreviewAnswerRoute.navigate(serverValidationVm.setting.validateQuestionText
                            ?: "", serverId, inviteCode)
                }
                "image_answer" -> {
                    ImageAnswerPreviewRouter.openImageAnswerPreview(
                            inviteCode, serverId,
                            serverValidationVm.setting.validateQuestionAttachment?.url ?: "", false)
                }
                "answers" -> {
                    ValidatePreviewMultiRoute.navigate(serverValidationVm.setting.validateQuestionText
                            ?: "", false, serverId, inviteCode)
                }
                "none" -> {
                    joinDialog.show()
                    vm?.acceptInvite(serverId, inviteCode)
                }
                "correct_answer" -> {
                    ValidatePreviewCorrectAnswerRoute.navigate(serverValidationVm.setting.validateQuestionText
                            ?: "", serverId, inviteCode)
                }
                else -> {
                    ToastUtils.showMessage("该群暂不允许任何人加入")
                }
            }
        } else {
            joinDialog.show()
            vm?.acceptInvite(serverId, inviteCode)
        }
    }

    override fun registerEvent() {
        // Opens the same member list as a role click, with the same empty-id fallback.
        findViewById<View>(R.id.turnToServerMember).setOnClickListener {
            mViewModel?.server?.value?.let {
                ChannelMemberInfoRouter.openChannelMemberInfo(it.id
                        ?: "", it.memberCount, it.serverAdministrator)
            }
        }

        btJoinOrEnterServer.setOnClickListener {
            // Clicks are ignored until a server value has loaded.
            mViewModel?.server?.value?.let {
                if (joined) {
                    // Entering posts the id on the bus instead of a ServerVmRefEvent, then opens
                    // the main route.
                    LiveEventBus.get(ServerIdHolder::class.java).post(ServerIdHolder(serverId))
                    MainRoute.navigate(false)
                    finish()
                } else {
                    // Sends the id and title, each empty when null, before the join flow starts.
                    Analytics.trackEventWithLabel("explore_join_server", "点击加入社群", mapOf(
                            "serverId" to (it.id ?: ""), "severTittle" to (it.title ?: "")))
                    joinServer()
                }
            }
        }
        toolbarLeftIcon.setOnClickListener {
            finish()
        }

        svInfo.scrollChangedListener = object : MyNestedScrollView.ScrollChangedListener {

            override fun onScrolled(l: Int, t: Int, oldL: Int, oldT: Int) {
                // Worked example: an offset of 180 gives 180/360 = 0.5, a half-transparent white
                // bar with the white arrow and the small name hidden. 300 gives about 0.83, at
                // least 0.8, so the black arrow and the small name show. 720 is clamped to 1.
                scrollOffset += t - oldT
                var offsetRatio: Float = scrollOffset / 360.toFloat()
                if (offsetRatio < 0) offsetRatio = 0.toFloat()
                if (offsetRatio > 1) offsetRatio = 1.toFloat()

                val color = ColorUtils.withAlpha(Color.WHITE, offsetRatio)
                toolbar.setBackgroundColor(color)

                if (offsetRatio < 0.8){
                    toolbarLeftIcon.setImageResource(R.drawable.base_white_arrow_back)
                    tvSmallServerName.visibility = View.GONE
                } else {
                    toolbarLeftIcon.setImageResource(R.drawable.black_array_back)
                    tvSmallServerName.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * Redraws every field from one server value, including the joined flag that the main button
     * reads.
     */
    private fun bindServerInfo(vm: ServerVm) = with(vm) {

        tvTitle.text = title
        tvSmallServerName.text = title
        tvOfficialJoin.visibility = if (isOfficial) View.VISIBLE else View.GONE
        tvOfficialJoin.text = officialLabel
        // The intro is set again below with a fallback string when it is empty; that later value
        // is the one that stays.
        tvChannelIntro.text = intro
        tvTag.text = tagTitle

        ivCover.loadCover(cover)

        ivIcon.loadTitleImage(icon, title)

        // the second constructor argument is left at its default
        val whiteDrawable = CurveDrawable(Color.WHITE, size = ScreenUtil.dp2px(60f), fill = true)
        ivIconBg.background = whiteDrawable

        tvChannelCount.text = "${channelCount}"

        this@ServerInfoActivity.joined = vm.joined
        // The label follows the same flag: "进入群组" when joined, "加入群组" otherwise.
        btJoinOrEnterServer.text = if (vm.joined) "进入群组" else "加入群组"

        tvChannelIntro.text = if (TextUtils.isEmpty(vm.intro)) this@ServerInfoActivity.getString(R.string.server_default_info) else vm.intro

        // A null channel group list is drawn as empty while the count from the server is still
        // passed.
        rvAllChannelViewGroup.setChannels(channelGroupVm
                ?: emptyList(), vm.channelCount)
        linkAdapter.setData(vm.links)

        //控制角色预览的显示
        if (vm.rolesPreview.isEmpty()) {
            tvChannelMemberCountLabel.visibility = View.GONE
            tvChannelMemberCount.visibility = View.GONE
            rvRoles.visibility = View.GONE
        } else {
            rvRoles.visibility = View.VISIBLE
            tvChannelMemberCountLabel.visibility = View.VISIBLE
            tvChannelMemberCount.visibility = View.VISIBLE
            tvChannelMemberCount.text = "${vm.memberCount}"
            rolePreviewAdapter.setData(vm.rolesPreview)
        }
    }

    override fun getLayoutId(): Int = R.layout.server_activity_info

    override fun unregisterEvent() {
    }

}
