/*
 * Hosts the main screen: a bottom bar switches among three tab fragments kept in one container by
 * showing and hiding them, while a separate navigation host, chatFragmentContent, drives the chat
 * pages. initView builds a chain of view models (server group, then server, then channel), and
 * setting channelLiveData is the one path to opening a chat: its observer copies server data into
 * the channel and navigates there. Bus events, deep-link intents and push notification taps end in
 * a tab switch, a pop back to the transition page, or that channel selection. Socket join and
 * leave events keep the open server's member list and count current.
 */
package com.u17173.ark_client_android.page.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syvonia.scaffold.mvvm.BaseActivity
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModel
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModelFactory
import com.u17173.ark_client_android.page.main.list.ServerGroupFragment
import com.u17173.ark_client_android.page.main.list.ServerGroupViewModel
import com.u17173.ark_client_android.page.main.list.ServerGroupViewModelFactory
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_client_android.page.server.ServerViewModelFactory
import com.u17173.ark_client_android.page.server.discover.DiscoverFragment
import com.u17173.ark_client_android.page.user.mine.MineFragment
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.ServerVm
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_main.*
import app.bus.EventBus
import app.chat.events.ChatMarker
import app.chat.events.FlagEvent
import app.chat.events.OrdinalEvent
import app.chat.events.ServerVmEvent
import app.chat.events.ServerVmRefEvent
import app.chat.events.ChannelSettingEvent as ChannelManageEvent
import app.push.PushUtil
import app.navigation.page.ServerInfoRouter
import app.unread.ChannelUnreadStore
import app.unread.ServerUnreadStore
import app.net.ImageUrls
import lib.app.user.session.AppSession
import app.upgrade.UpgradeChecker
import app.data.ServiceHub
import app.remote.api.ServerApi as IServerRepository
import app.remote.api.UserService as IUserRepository
import kotlinx.coroutines.launch
import app.chat.events.NotificationTargetEvent
import app.net.ErrorReporter
import chat.socket.SocketManager
import com.syvonia.imsocket.Channel
import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.first
import com.u17173.ark_data.model.ServerUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 首页
 */
@Route(path = "/page/main")
class MainActivity : BaseActivity<MainViewModel>() {

    /**
     * Read only by onBackPressed, to decide whether back on the transition page closes the whole
     * task.
     */
    private val session: AppSession by lazy {
        AppSession()
    }

    override fun registerEvent() {
        bnvMain.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            // Returning true for every item makes the bar show the tapped item as selected, even
            // for an id outside the three handled here.
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.mainMenuChat -> showFragment(fragments[0], fragmentKeys[0])
                    R.id.mainMenuDiscover -> showFragment(fragments[1], fragmentKeys[1])
                    R.id.mainMenuMine -> showFragment(fragments[2], fragmentKeys[2])
                }
                return true
            }
        })

        // 监听ChannelFragment的返回事件
        chatFragmentContent.findNavController().addOnDestinationChangedListener(destinationListener)
    }

    /**
     * The listener removed here must be the very object added in registerEvent; the lazy
     * destinationListener gives both calls the same instance.
     */
    override fun unregisterEvent() {
        chatFragmentContent.findNavController().removeOnDestinationChangedListener(destinationListener)
        // 页面销毁时移除成员监听，重建的页面会重新监听
        watchedServerChannels.forEach { it.off("user_join"); it.off("user_leave") }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Builds MainViewModel through a factory so it receives the shared user repository from
     * ServiceHub.
     */
    override fun getViewModel(): MainViewModel {
        val userRepository: IUserRepository =
            ServiceHub.getInstance().userRepository
        return ViewModelProvider(
            this,
            MainViewModel.Factory(userRepository)
        )[MainViewModel::class.java]
    }

    override fun observerData() {

    }

    /**
     * 当前展示的 Fragment
     */
    private var currentFragment: Fragment? = null

    /**
     * 初始化全局 Fragment
     */
    private val fragments by lazy {
        // The lazy block reads serverId, channelId and type, so parseIntent must run before the
        // first access. Later changes to those fields never reach the ServerGroupFragment already
        // built here.
        mutableListOf<Fragment>(
            ServerGroupFragment.newInstance(serverId, channelId, type),
            DiscoverFragment.newInstance(),
            MineFragment.newInstance()
        )
    }

    /**
     * Class-name strings used both as add tags in showFragment and as bundle keys when saving and
     * restoring fragments; index i matches fragments[i].
     */
    private val fragmentKeys by lazy {
        listOf(
            ServerGroupFragment::class.java.toString(),
            DiscoverFragment::class.java.toString(),
            MineFragment::class.java.toString()
        )
    }

    /**
     * 服务器群组列表ViewModel
     */
    private lateinit var serverGroupViewModel: ServerGroupViewModel

    /**
     * 服务器ViewModel
     */
    private lateinit var serverViewModel: ServerViewModel

    /**
     * 频道ViewModel
     */
    private lateinit var channelViewModel: ChannelViewModel

    /**
     * 其他端口跳转过来的链接参数：type、serverId、channelId
     */
    private var type = ""
    /**
     * All four fields fall back to an empty string when the intent, its data or the parameter is
     * missing, so later checks test for emptiness rather than null.
     */
    private var serverId = ""
    private var channelId = ""
    private var inviteCode = ""

    /**
     * Creation order matters: the server factory takes serverGroupViewModel and the channel
     * factory takes serverViewModel. ViewModelProvider returns the existing instance after
     * recreation, so each factory only takes effect the first time.
     */
    override fun initView() {
        parseIntent(intent)

        // 初始化全量 VM
        val userRepository: IUserRepository =
            ServiceHub.getInstance().userRepository
        val serverRepository: IServerRepository =
            ServiceHub.getInstance().serverRepository
        // 服务器群组 VM
        serverGroupViewModel = ViewModelProvider(
            this,
            ServerGroupViewModelFactory(
                userRepository,
                ServerUnreadStore(serverRepository),
                intent?.data?.getQueryParameter("type") ?: "",
                intent?.data?.getQueryParameter("serverId") ?: ""
            )
        )[ServerGroupViewModel::class.java]

        // 服务器 VM
        val serverViewModelFactory = ServerViewModelFactory(
            ServiceHub.getInstance().serverRepository,
            serverGroupViewModel,
            ChannelUnreadStore()
        )
        serverViewModel =
            ViewModelProvider(this, serverViewModelFactory)[ServerViewModel::class.java]

        // 频道 VM
        val channelViewModelFactory = ChannelViewModelFactory(
            ServiceHub.getInstance().channelRepository,
            serverViewModel
        )
        channelViewModel =
            ViewModelProvider(this, channelViewModelFactory).get(ChannelViewModel::class.java)

        // 处理邀请码
        if (!TextUtils.isEmpty(inviteCode)) {
            // An invite code from another entry point opens the server info page for the link
            // built from it.
            ServerInfoRouter.openServerInfoByUrl(ImageUrls.buildInviteLink(inviteCode))
        }

        // 去掉图标颜色
        bnvMain.itemIconTintList = null
    }

    /**
     * 从服务器 VM 复制数据给频道 VM。
     */
    private fun copyServerInfo(serverVm: ServerVm, channelVm: ChannelVm?) {
        // Permissions are copied into a new list, while members and roles are assigned directly,
        // so updateMembers must write to both objects itself. A null alias becomes "".
        channelVm?.permissions = ArrayList(serverVm.permissions ?: arrayListOf())
        channelVm?.onlineCount = serverVm.onlineCount
        channelVm?.members = serverVm.members
        channelVm?.roles = serverVm.roles
        channelVm?.memberCount = serverVm.memberCount
        channelVm?.userAlias = serverVm.serverUserAlias ?: ""
        channelVm?.ownerId = serverVm.serverAdministrator
    }

    /**
     * Each call overwrites all four fields, so an intent lacking a value clears what an earlier
     * intent set.
     */
    private fun parseIntent(intent: Intent?) {
        // 其他端口跳转过来
        inviteCode = intent?.getStringExtra("invite_code_params") ?: ""
        type = intent?.data?.getQueryParameter("type") ?: ""
        serverId = intent?.data?.getQueryParameter("serverId") ?: ""
        channelId = intent?.data?.getQueryParameter("channelId") ?: ""
    }

    /**
     * Each observer is bound to this activity's lifecycle, so it is removed when the activity is
     * destroyed.
     */
    override fun observerEvent() {
        EventBus.get(ChannelManageEvent::class.java).observe(this, {
            // the manager edits the open server's channel groups, read afresh
            lifecycleScope.launch(ErrorReporter.createHandler()) {
                // With no open server the read is skipped but navigation still happens. If the
                // read throws, the exception leaves the coroutine for the handler and navigation
                // is skipped.
                serverViewModel.server?.id?.let { id ->
                    serverViewModel.channelGroupsLiveData.value = withContext(Dispatchers.IO) {
                        ServiceHub.getInstance().serverRepository.getChannelGroupList2(id)
                    }.toMutableList()
                }
                chatFragmentContent.findNavController().navigate(R.id.channelManageFragment)
            }
        })

        // a profile's chat button: the private chats come up under the chat it opens
        EventBus.get(ChatMarker::class.java).observe(this, {
            chatFragmentContent.findNavController().navigate(R.id.privateChatListFragment)
        })

        EventBus.get(ServerVmEvent::class.java).observe(this, {
            // launchWhenResumed defers the tab switch until the activity is resumed, so an event
            // posted while it is in the background still selects the chat tab on return.
            lifecycleScope.launchWhenResumed {
                bnvMain.selectedItemId = R.id.mainMenuChat
            }
        })

        EventBus.get(ServerVmRefEvent::class.java).observe(this, {
            lifecycleScope.launchWhenResumed {
                bnvMain.selectedItemId = R.id.mainMenuChat
            }
        })

        EventBus.get(OrdinalEvent::class.java).observe(this, {
            // The event's ordinal is compared directly with a menu item id; an equal value means
            // the tab is already selected, so no switch is queued.
            if (bnvMain.selectedItemId != it.ordinal) {
                lifecycleScope.launchWhenResumed {
                    bnvMain.selectedItemId = it.ordinal // 切换到指定的底部标签
                }
            }
        })

        // 点击推送通知后打开它的服务器和频道
        EventBus.get(NotificationTargetEvent::class.java).observe(this, {
            openNotificationTarget(it)
        })

        // This observer also fires when onCreate restores a saved channel or a notification sets
        // one. With no open server nothing is copied and no navigation happens.
        channelViewModel.channelLiveData.observe(this, { channelVm: ChannelVm? ->
            // 选中频道后合并服务器信息并打开聊天页
            val serverVm = serverViewModel.server
            if (serverVm != null) {
                copyServerInfo(serverVm, channelVm)
                watchMembers(serverVm.id ?: "")
                chatFragmentContent.findNavController().navigate(R.id.chatFragment)
            }
        })
    }

    /**
     * 打开推送通知的服务器和频道：回到转场页，读取服务器，再选中频道。私聊的通知没有服务器，不在这里打开。
     */
    private fun openNotificationTarget(target: NotificationTargetEvent) {
        // Empty serverId marks a private chat notification, which is not handled here.
        if (TextUtils.isEmpty(target.serverId)) return
        lifecycleScope.launch(ErrorReporter.createHandler()) {
            // as a server picked in the list: marked there, read with its permissions and channels, its socket topic joined
            serverViewModel.loadServer(target.serverId)
            // Suspends until serverLiveData emits the requested server, so the stale server still
            // held from before does not match. For example, if server B is requested while A is
            // open, emissions of A are skipped.
            serverViewModel.serverLiveData.asFlow().first { it.id == target.serverId }
            bnvMain.selectedItemId = R.id.mainMenuChat
            chatFragmentContent.findNavController().popBackStack(R.id.transitionFragment, false)
            // Assigning the found channel triggers the channelLiveData observer, which copies
            // server info, watches members and navigates to the chat page.
            serverViewModel.findChannelAndInvoke(target.channelId) { channelVm, _, _ ->
                channelViewModel.channelLiveData.value = channelVm
            }
        }
    }

    /**
     * 已监听成员加入、退出的服务器 socket 频道
     */
    private val watchedServerChannels = HashSet<Channel>()

    /**
     * 监听打开的服务器的成员加入、退出（user_join / user_leave），更新服务器和频道的成员，频道的成员列表读取它们
     */
    private fun watchMembers(serverId: String) {
        // Gives up silently if there is no socket client or no channel for this server yet; a
        // later call for the same server can still register.
        val client = SocketManager.serverChannel ?: return
        val channel = client.getChannel(serverId) ?: return
        // HashSet.add returns false for a channel already present, so each channel's join and
        // leave callbacks are registered only once.
        if (!watchedServerChannels.add(channel)) return
        client.onUserJoin(serverId) { user, id ->
            runOnUiThread { updateMembers(id, 1) { members -> members.filter { it.id != user.id } + user } }
        }
        client.onUserLeave(serverId) { user, id ->
            runOnUiThread { updateMembers(id, -1) { members -> members.filter { it.id != user.id } } }
        }
    }

    /**
     * Runs on the main thread via runOnUiThread. Events for a server other than the one open are
     * dropped. For example, with members [A, B] and count 2, a join of C gives [A, C]
     * order-preserving filter plus C, that is [A, B, C], and count 3; a leave of A gives [B, C]
     * and 2.
     */
    private fun updateMembers(serverId: String, countChange: Int, change: (List<ServerUser>) -> List<ServerUser>) {
        val serverVm = serverViewModel.server ?: return
        if (serverVm.id != serverId) return
        serverVm.members = change(serverVm.members ?: listOf())
        serverVm.memberCount += countChange
        // The channel shares nothing once serverVm.members is replaced, so the new list and count
        // are written to it too.
        channelViewModel.channelLiveData.value?.let {
            it.members = serverVm.members
            it.memberCount = serverVm.memberCount
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the share SDK so its share and login flows receive
        // their callbacks.
        val umShareAPI = UMShareAPI.get(this)
        umShareAPI.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On the transition page with a valid session, back does nothing; with an invalid session it
     * finishes every activity in the task. On any other page it pops the chat navigation stack
     * instead of calling super.
     */
    override fun onBackPressed() {
        val destination = chatFragmentContent.findNavController().currentDestination
        if (destination?.id == R.id.transitionFragment) {
            if (!session.isSessionValid()) { // 在转场页面且会话无效时关闭App
                finishAffinity()
            }
        } else {
            chatFragmentContent.findNavController().popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On restore, each saved fragment replaces the fresh one at the same index, and the one
        // not hidden becomes currentFragment. A key with nothing saved keeps the fresh instance.
        if (savedInstanceState != null) {
            fragmentKeys.forEachIndexed { index, key ->
                val restoreFragment = supportFragmentManager.getFragment(savedInstanceState, key)
                if (restoreFragment != null) {
                    fragments.removeAt(index)
                    fragments.add(index, restoreFragment)
                    if (!restoreFragment.isHidden) {
                        currentFragment = restoreFragment
                    }
                }
            }
        } else {
            // Only a fresh start shows the chat tab; after restore currentFragment is the restored
            // tab that is not hidden.
            showFragment(fragments[0], fragmentKeys[0])
        }

        // 恢复之前选中的频道
        savedInstanceState?.getParcelable<ChannelVm>("Channel")?.run {
            // channelViewModel is lateinit, so it must already have been set by initView when this
            // runs.
            channelViewModel.channelLiveData.value = this
        }

        // The upgrade check runs in a coroutine tied to this activity's lifecycle, and is
        // cancelled if the activity is destroyed.
        lifecycleScope.launch {
            UpgradeChecker.checkUpgrade()
        }
        PushUtil.cancelAllNotifications()
    }

    /**
     * Replacing intent makes later reads of getIntent see the new one. parseIntent then refreshes
     * the fields, and the invite code is handled as in initView.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        intent = newIntent
        parseIntent(newIntent)

        // 处理邀请码
        if (!TextUtils.isEmpty(inviteCode)) {
            ServerInfoRouter.openServerInfoByUrl(ImageUrls.buildInviteLink(inviteCode))
        }

        val destination = chatFragmentContent.findNavController().currentDestination
        // popBackStack with inclusive false keeps the transition page and removes everything above
        // it.
        if (destination?.id != R.id.transitionFragment) {
            chatFragmentContent.findNavController().popBackStack(R.id.transitionFragment, false)
        }
        // 是否需要拉取数据
        val isLoadData = newIntent?.getBooleanExtra("is_load_data_params", false) ?: false
        // The flag goes out even when false, so listeners always learn whether this entry asked
        // for a data reload.
        EventBus.get(FlagEvent::class.java).post(FlagEvent(isLoadData))
    }

    /**
     * putFragment needs a fragment attached to the manager, so fragments never shown are skipped;
     * onCreate then keeps fresh instances for them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        fragments.forEachIndexed { index, fragment ->
            if (fragment.isAdded) { // 只保存被添加过的 Fragment
                supportFragmentManager.putFragment(outState, fragmentKeys[index], fragment)
            }
        }
        super.onSaveInstanceState(outState)
        // Saved under "Channel", the key onCreate reads to reselect the channel.
        channelViewModel.channelLiveData.value?.run {
            outState.putParcelable("Channel", this)
        }
    }

    /**
     * 展示 Fragment
     */
    private fun showFragment(fragment: Fragment, desc: String) {
        // Reselecting the current tab does nothing, which avoids an empty transaction.
        if (currentFragment == fragment) return
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments are added once and afterwards only shown or hidden, so their views and state
        // persist across tab switches. For example, going from Discover to an already added Chat
        // shows Chat, hides Discover and commits both in one transaction.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.flContent, fragment, desc)
        }
        currentFragment?.let {
            transaction.hide(it)
        }
        currentFragment = fragment
        transaction.commit()
    }

    /**
     * Created lazily so that the same listener instance is used for both registration and removal.
     */
    private val destinationListener by lazy {
        /**
         * 在转场页面显示底部按钮，其他页面隐藏
         */
        NavController.OnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.transitionFragment) {
                // INVISIBLE rather than GONE keeps the bar's space in the layout while it is
                // hidden.
                bnvMain.visibility = View.VISIBLE
            } else {
                bnvMain.visibility = View.INVISIBLE
            }
        }
    }
}
