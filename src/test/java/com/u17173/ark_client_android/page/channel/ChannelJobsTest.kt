package com.u17173.ark_client_android.page.channel

import com.u17173.ark_client_android.start.AppUnderTest.api
import com.u17173.ark_client_android.start.AppUnderTest.login
import com.u17173.ark_client_android.start.AppUnderTest.nextPage
import com.u17173.ark_client_android.start.AppUnderTest.open
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.api.MessageApi
import app.bus.EventBus
import app.chat.events.ChannelNameEvent
import app.chat.events.ChannelSettingEvent
import app.data.ServiceHub
import app.data.UserSession
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.pickSheetItem
import com.u17173.ark_client_android.page.ScreenTestSupport.row
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_client_android.page.channel.chat.info.ChannelInfoActivity
import com.u17173.ark_client_android.page.channel.manager.ChannelMangerFragment
import com.u17173.ark_client_android.page.channel.manager.base.BaseOperationChannelActivity
import com.u17173.ark_client_android.page.channel.manager.create.CreateChannelActivity
import com.u17173.ark_client_android.page.channel.manager.modify.ModifyChannelActivity
import com.u17173.ark_client_android.page.channel.member.ChannelMemberActivity
import com.u17173.ark_client_android.page.channel.mention.channel.ChannelMentionChannelFragment
import com.u17173.ark_client_android.page.channel.mention.user.ChannelMentionUserActivity
import com.u17173.ark_client_android.page.channel.search.ChannelChatSearchMessageActivity
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.CreateRoleData
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.ModifyUserRolesData
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelInfoVm
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.ServerVm
import com.u17173.ark_data.vm.TextVm
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import app.api.ServerApi as ServerRoutes

/**
 * Managing categories and channels, the member list, the mention picker and the message search
 * through their screens, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChannelJobsTest {

    /**
     * A getter, so each use reads the repository of the app as it is now, after that test's start.
     */
    private val servers get() = ServiceHub.instance.serverRepository

    /**
     * JUnit creates a new instance for each test, so this is null unless the test opened a
     * MainActivity.
     */
    private var main: ActivityController<MainActivity>? = null

    /** The main page goes away with its test, so its channel manager hears no later test's events. */
    @After
    fun closeMain() {
        // The controller is taken through pause, stop and destroy in lifecycle order; the safe
        // calls skip tests that opened no main page.
        main?.pause()?.stop()?.destroy()
    }

    @Test
    fun categoryAndChannelAreCreatedRenamedAndDeleted() {
        ScreenTestSupport.startApp("13909000001")
        val server = newServer("Manage")
        val manager = openManager(server)
        val list = manager.requireView().findViewById<RecyclerView>(R.id.rvChannelManager)

        // + → "创建分类"
        manager.requireView().findViewById<View>(R.id.ivAdd).performClick()
        // Item 0 of the add sheet opens the name dialog for a category.
        pickSheetItem(field(manager, "addItemSheet"), 0)
        // getLatestDialog is the dialog just shown by the sheet item.
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.etInfo).setText("Team")
            findViewById<View>(R.id.btPositive).performClick()
        }
        // indexOfFirst returns -1 while no row matches, so ">= 0" waits for the row to appear.
        waitFor("the new category") { position(manager) { it is ChannelGroupVm && it.title == "Team" } >= 0 }

        // + → "创建频道": the create page, for the first category
        manager.requireView().findViewById<View>(R.id.ivAdd).performClick()
        pickSheetItem(field(manager, "addItemSheet"), 1)
        // The create page that the sheet item started is brought up from the next started intent.
        val create = open<Activity>(nextPage())
        setChannelName(create, "news")
        create.findViewById<View>(R.id.toolbarCreate).performClick()
        // The page finishes itself once the channel is saved, so isFinishing marks the end of the
        // save.
        waitFor("the channel to be created") { create.isFinishing }
        waitFor("the new channel") { position(manager) { it is ChannelVm && it.title == "news" } >= 0 }

        renameChannel(manager, "news", "updates")
        // The new name is checked against the backend, not only against the list.
        assertTrue(channels(server).any { it.title == "updates" })

        // the channel's, then the category's
        deleteChannel(manager, "updates")
        // The category row opens the category's sheet; item 1 there is the delete action, which
        // the dialog then confirms.
        row(list, position(manager) { it is ChannelGroupVm && it.title == "Team" }).performClick()
        pickSheetItem(field(manager, "groupActionSheet"), 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btPositive).performClick()
        waitFor("the category to go") { position(manager) { it is ChannelGroupVm && it.title == "Team" } < 0 }

        // The backend must hold neither the category nor its channel.
        val groups = runBlocking { servers.getChannelGroupList2(server.id!!) }
        assertFalse(groups.any { it.title == "Team" })
        assertFalse(groups.flatMap { it.items }.any { it.title == "updates" })
    }

    @Test
    fun channelMovedToAnotherCategoryIsRenamedAndDeleted() {
        ScreenTestSupport.startApp("13909000010")
        val server = newServer("Moves")
        val text = runBlocking { servers.getChannelGroupList2(server.id!!) }.first()
        // Sets up a channel in the first group and a second group called "Net Loft" before the
        // manager opens.
        runBlocking {
            ServiceHub.instance.channelRepository.createChannel(text.id, CreateChannelBody(title = "spare-deck"))
            ServiceHub.instance.channelRepository.getChannelGroup(server.id!!, "Net Loft")
        }
        val manager = openManager(server)
        val list = manager.requireView().findViewById<RecyclerView>(R.id.rvChannelManager)
        waitFor("the categories") { position(manager) { it is ChannelGroupVm && it.title == "Net Loft" } >= 0 }

        // 排序 → "频道排序": spare-deck dragged one row down, under Net Loft, then saved
        manager.requireView().findViewById<View>(R.id.ivSort).performClick()
        pickSheetItem(field(manager, "sortSheet"), 1)
        // If spare-deck sits at 2 with Net Loft's header at 3, drag(list, 2, 3) puts spare-deck
        // under that header as its only channel.
        val from = position(manager) { it is ChannelVm && it.title == "spare-deck" }
        drag(list, from, from + 1)
        manager.requireView().findViewById<View>(R.id.tvSortCompleted).performClick()
        // The "completed" control is hidden once saving the new layout is done.
        waitFor("the layout to be saved") { manager.requireView().findViewById<View>(R.id.tvSortCompleted).visibility == View.GONE }
        // A lambda, so each call asks the backend again and the later asserts see the current
        // state.
        val loft = { runBlocking { servers.getChannelGroupList2(server.id!!) }.single { it.title == "Net Loft" }.items.map { it.title } }
        assertEquals(listOf("spare-deck"), loft())

        // The list is rebuilt after saving, so the row is looked up again before it is used.
        waitFor("the moved channel") { position(manager) { it is ChannelVm && it.title == "spare-deck" } >= 0 }
        renameChannel(manager, "spare-deck", "spare-hold")
        assertEquals(listOf("spare-hold"), loft())
        deleteChannel(manager, "spare-hold")
        assertEquals(emptyList<String>(), loft())
    }

    @Test
    fun categoryThatHoldsChannelsIsNotDeleted() {
        ScreenTestSupport.startApp("13909000002")
        val server = newServer("Keep")
        val manager = openManager(server)
        val list = manager.requireView().findViewById<RecyclerView>(R.id.rvChannelManager)
        waitFor("the categories") { position(manager) { it is ChannelGroupVm } >= 0 }

        // The first category still holds the server's default channel, so deleting it must be
        // refused.
        row(list, position(manager) { it is ChannelGroupVm }).performClick()
        pickSheetItem(field(manager, "groupActionSheet"), 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btPositive).performClick()

        assertEquals("删除分类前，请移除分类下频道", ShadowToast.getTextOfLatestToast())
        // The refusal leaves the server with its single category.
        assertEquals(1, runBlocking { servers.getChannelGroupList2(server.id!!) }.size)
    }

    @Test
    fun channelWithAnEmptyNameIsRefused() {
        ScreenTestSupport.startApp("13909000003")
        val server = newServer("Names")
        val category = runBlocking { servers.getChannelGroupList2(server.id!!) }.first()
        // The create page reads the server and category ids from these extras.
        val create = open<CreateChannelActivity>(Intent(ScreenTestSupport.app, CreateChannelActivity::class.java)
            .putExtra("server_id_params", server.id).putExtra("category_id_params", category.id))

        // Create is tapped without naming the channel.
        create.findViewById<View>(R.id.toolbarCreate).performClick()

        assertEquals("频道名称不能为空", ShadowToast.getTextOfLatestToast())
        // The page stays open, and the server keeps only its default channel.
        assertFalse(create.isFinishing)
        assertEquals(1, channels(server).size)
    }

    @Test
    fun membersAreGroupedUnderTheirRoles() {
        ScreenTestSupport.startApp("13909000004")
        // The owner's user and token are kept, because the next startApp replaces the session with
        // the member's.
        val owner = UserSession.getUser()!!
        val ownerToken = UserSession.getToken()
        val server = newServer("Roles")
        val code = runBlocking { servers.getInviteCode(server.id!!) }.inviteCode!!
        ScreenTestSupport.startApp("13909000014")
        val member = UserSession.getUser()!!
        // Called as the member with the invite code; the member list later expects two members.
        runBlocking { servers.getServerDetail(server.id!!, code) }
        // The owner's session comes back before the role calls, which go out with the session
        // token.
        UserSession.saveToken(ownerToken)
        UserSession.saveUser(owner)
        val routes = RetrofitProvider.getInstance().retrofit.create(ServerRoutes::class.java)
        val role = routes.createRole(server.id!!, CreateRoleData("Moderator")).execute().body()!!.data!!
        // The member gets the new role; the roles route takes integer ids.
        routes.modifyUserRoles(server.id!!, member.id!!, ModifyUserRolesData(listOf(role.id!!.toInt()))).execute()

        val page = open<ChannelMemberActivity>(Intent(ScreenTestSupport.app, ChannelMemberActivity::class.java)
            .putExtra("serverIdParams", server.id).putExtra("member_count_params", 2).putExtra("owner_id_params", owner.id))
        // Four rows: a header for each role, each followed by its one member.
        waitFor("the members") { page.dataAdapter.items.size == 4 }

        val defaultRole = runBlocking { servers.getRoles(server.id!!) }.first { it.isDefault == 1 }.name
        // User rows are mapped to their ids and other rows are kept as they are: Moderator's
        // header, the member, the default role's header, then the owner.
        assertEquals(listOf("Moderator", member.id, defaultRole, owner.id),
            page.dataAdapter.items.map { (it as? ServerUser)?.id ?: it })
    }

    @Test
    fun pickedUserGoesBackWithItsIdAndName() {
        ScreenTestSupport.startApp("13909000005")
        // The user is named so the picker's result can be compared with this name.
        val me = runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = "Ann")) }
        val server = newServer("Mention")
        val picker = open<ChannelMentionUserActivity>(Intent(ScreenTestSupport.app, ChannelMentionUserActivity::class.java)
            .putExtra("server_id_params", server.id))
        val list = picker.findViewById<RecyclerView>(R.id.rvMember)
        // "everyone" comes first, then the members
        waitFor("the members") { (list.adapter?.itemCount ?: 0) == 2 }

        row(list, 1).performClick()

        assertTrue(picker.isFinishing)
        // The picker ends with RESULT_OK and puts the user's id and name in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(me.id, result.getStringExtra("userId"))
        assertEquals(me.username, result.getStringExtra("username"))
    }

    @Test
    fun searchFindsASentMessageByAWordInIt() {
        ScreenTestSupport.startApp("13909000006")
        val server = newServer("Search")
        val channel = channels(server).first()
        runBlocking {
            // Both messages are posted through the repository with their own nonces, so the search
            // has a match and a non-match.
            ServiceHub.instance.messageRepository.editMessage(channel.id!!, PostMessage(content = "see you at the harbour", nonce = "n1"), null, null)
            ServiceHub.instance.messageRepository.editMessage(channel.id!!, PostMessage(content = "something else", nonce = "n2"), null, null)
        }
        val page = open<ChannelChatSearchMessageActivity>(Intent(ScreenTestSupport.app, ChannelChatSearchMessageActivity::class.java)
            .putExtra("server_id_params", server.id))

        // submit is false, so the search has to run from the text change alone.
        page.findViewById<SearchView>(R.id.svSearchMessage).setQuery("harbour", false)

        waitFor("the found message") { page.dataAdapter.items.isNotEmpty() }
        // Only the message containing "harbour" is found.
        assertEquals(listOf("see you at the harbour"), page.dataAdapter.items.map { (it as TextVm).content })
    }

    @Test
    fun channelInfoDeletesTheChannel() {
        ScreenTestSupport.startApp("13909000007")
        val owner = UserSession.getUser()!!
        val server = newServer("Info")
        val category = runBlocking { servers.getChannelGroupList2(server.id!!) }.first()
        val channel = runBlocking { ServiceHub.instance.channelRepository.createChannel(category.id, CreateChannelBody(title = "extra")) }
        // Built by hand as the channel page would pass it, naming the owner and the new channel's
        // category.
        val info = ChannelInfoVm(channel.id!!, server.id!!, arrayListOf(), "extra", false, 1, category.id, owner.id, true, "",
            channel.createChannelBody)
        val page = open<ChannelInfoActivity>(Intent(ScreenTestSupport.app, ChannelInfoActivity::class.java).putExtra("channelInfoParams", info))

        page.findViewById<View>(R.id.tvDeleteChannel).performClick()
        // the warning's "delete" is its negative button
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()

        waitFor("the page to close") { page.isFinishing }
        // Success shows a toast, and the channel is gone from the backend.
        assertEquals("删除频道成功", ShadowToast.getTextOfLatestToast())
        assertFalse(channels(server).any { it.id == channel.id })
    }

    @Test
    fun channelPickerHandsTheChannelToTheChat() {
        ScreenTestSupport.startApp("13909000008")
        // The channel groups are loaded onto the ServerVm, as the server page leaves them for the
        // picker.
        val server = newServer("Topics").apply { channelGroupVm = runBlocking { servers.getChannelGroupList2(id!!) } }
        val channel = server.channelGroupVm!!.first().items.first()
        val picked = mutableListOf<ChannelNameEvent>()
        // observeForever has no lifecycle owner, so every posted ChannelNameEvent is collected in
        // picked.
        EventBus.get(ChannelNameEvent::class.java).observeForever { picked += it }
        // Kept in main so closeMain destroys this activity after the test.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { this.main = it }.get()
        ViewModelProvider(main)[ServerViewModel::class.java].server = server
        val host = main.supportFragmentManager.findFragmentById(R.id.chatFragmentContent) as NavHostFragment

        // "#" in the chat's input opens the picker
        host.navController.navigate(R.id.channelMentionChannelFragment)
        // The picker shows as a dialog, so it is looked up in the host's fragments rather than as
        // the primary navigation fragment.
        val list = ScreenTestSupport.dialogPage<ChannelMentionChannelFragment>(main).requireView().findViewById<RecyclerView>(R.id.rvChannel)
        waitFor("the channels") { (list.adapter?.itemCount ?: 0) > 0 }
        row(list, 0).performClick()

        waitFor("the picked channel") { picked.isNotEmpty() }
        // Exactly one event, carrying the first channel's id and title.
        assertEquals(channel.id to channel.title, picked.single().channelId to picked.single().channelName)
    }

    @Test
    fun channelLimitedToRolesIsKeptFromOthersAndShowsItsLimitWhenEdited() {
        ScreenTestSupport.startApp("13909000009")
        val server = newServer("Crew")
        val routes = RetrofitProvider.getInstance().retrofit.create(ServerRoutes::class.java)
        // Two roles, so each permission can be limited to a different one.
        routes.createRole(server.id!!, CreateRoleData("Pilot")).execute()
        routes.createRole(server.id!!, CreateRoleData("Deckhand")).execute()
        val code = runBlocking { servers.getInviteCode(server.id!!) }.inviteCode!!
        // login returns the member's token, which is used directly and not stored in the session
        // yet.
        val member = login("13909000019")
        api<ServerRoutes>(member).joinServerByInvite(server.id!!, JoinInviteCode(code)).execute()

        // the manager's + → "创建频道": visiting limited to Pilot, speaking to Deckhand
        val manager = openManager(server)
        manager.requireView().findViewById<View>(R.id.ivAdd).performClick()
        pickSheetItem(field(manager, "addItemSheet"), 1)
        val create = open<CreateChannelActivity>(nextPage())
        setChannelName(create, "bridge")
        // Visiting is limited to Pilot and speaking to Deckhand, each through its own permission
        // sheet.
        limitToRole(create, R.id.tvVisitPermission, create.visitPermissionDialog, R.id.rlOnlyRolesVisit, "Pilot")
        limitToRole(create, R.id.tvChannelSpeakPermission, create.speakPermissionDialog, R.id.rlOnlyRoles, "Deckhand")
        create.findViewById<View>(R.id.toolbarCreate).performClick()
        waitFor("the channel to be created") { create.isFinishing }
        waitFor("the new channel") { position(manager) { it is ChannelVm && it.title == "bridge" } >= 0 }

        // the channel's sheet → "编辑": the limit, with Pilot ticked
        row(manager.requireView().findViewById(R.id.rvChannelManager), position(manager) { it is ChannelVm && it.title == "bridge" }).performClick()
        pickSheetItem(field(manager, "channelActionSheet"), 0)
        val modify = open<ModifyChannelActivity>(nextPage())
        // The edit page shows the visit limit as set when the channel was created.
        assertEquals("仅指定角色可访问", modify.findViewById<TextView>(R.id.tvVisitPermission).text.toString())
        // The tick on a role row is read from tvRoleName's selected state.
        assertTrue(roleRow(modify, R.id.tvVisitPermission, modify.visitPermissionDialog, "Pilot").findViewById<View>(R.id.tvRoleName).isSelected)

        // the member, without Pilot, neither lists nor opens it
        val bridge = channels(server).single { it.title == "bridge" }
        // From here the repository calls go out as the member, who holds neither role.
        UserSession.saveToken(member)
        assertFalse(channels(server).any { it.title == "bridge" })
        // Reading the channel's messages directly is refused with 403, not just hidden from the
        // list.
        assertEquals(403, api<MessageApi>(member).getChannelMessages(bridge.id!!, 40, null, null, null, null).execute().code())
    }

    // ---------------------------------------------------------------- helpers

    /** The role's row in the permission sheet that the page's row opens, once the page has the server's roles. */
    private fun roleRow(page: BaseOperationChannelActivity<*>, permission: Int, sheet: DialogFragment, role: String): View {
        // The sheet's rows are matched to roles by index, so the roles must have loaded first.
        waitFor("the server's roles") { page.mViewModel!!.roles.isNotEmpty() }
        // a double tap shows the sheet once
        repeat(2) { page.findViewById<View>(permission).performClick() }
        waitFor("the permission sheet") { sheet.view != null }
        // The row is found by the role's index in the page's role list, which the sheet's list is
        // expected to follow.
        return row(sheet.requireView().findViewById(R.id.rvRoles), page.mViewModel!!.roles.indexOfFirst { it.name == role })
    }

    /** Limits the page's visit or speak permission to the role, ticked in the sheet's role list. */
    private fun limitToRole(page: BaseOperationChannelActivity<*>, permission: Int, sheet: DialogFragment, option: Int, role: String) {
        // Order matters: the "only these roles" option first, then the role is ticked, then the
        // sheet is confirmed.
        val row = roleRow(page, permission, sheet, role)
        sheet.requireView().findViewById<View>(option).performClick()
        row.performClick()
        sheet.requireView().findViewById<View>(R.id.btSure).performClick()
    }

    /**
     * The server is created through the repository with the current session, so that user owns it.
     */
    private fun newServer(title: String): ServerVm = runBlocking { servers.createServer(PostServer(title = title)) }

    /**
     * Every channel of every group, as the backend reports them now.
     */
    private fun channels(server: ServerVm) = runBlocking { servers.getChannelGroupList2(server.id!!) }.flatMap { it.items }

    /**
     * MainActivity with the server open and its channel groups loaded, as the server page leaves them, then the
     * channel manager opened the way the server menu opens it.
     */
    private fun openManager(server: ServerVm): ChannelMangerFragment {
        // Stored in main so closeMain destroys this activity after the test.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { this.main = it }.get()
        ViewModelProvider(main)[ServerViewModel::class.java].server = server
        // The event stands in for the server menu's entry, and the activity answers it by showing
        // the manager in its chat host.
        EventBus.get(ChannelSettingEvent::class.java).post(ChannelSettingEvent())
        // Waits until the chat host's top page is the manager with its view created.
        return ScreenTestSupport.shownPage(main, "the channel manager")
    }

    /** Names the channel on its create / modify page through the name dialog. */
    private fun setChannelName(page: Activity, name: String) {
        // Tapping the title opens the name dialog; on this dialog btNegative is the button that
        // applies the name.
        page.findViewById<View>(R.id.tvChannelTitle).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.etInfo).setText(name)
            findViewById<View>(R.id.btNegative).performClick()
        }
        // The title on the page must show the new name before the page is saved.
        assertEquals(name, page.findViewById<TextView>(R.id.tvChannelTitle).text.toString())
    }

    /** The channel's sheet → "编辑": the modify page, where it is renamed and saved. */
    private fun renameChannel(manager: ChannelMangerFragment, title: String, newTitle: String) {
        // Item 0 of the channel's sheet opens the modify page, which is saved with toolbarCreate
        // like the create page.
        row(manager.requireView().findViewById(R.id.rvChannelManager), position(manager) { it is ChannelVm && it.title == title }).performClick()
        pickSheetItem(field(manager, "channelActionSheet"), 0)
        val modify = open<Activity>(nextPage())
        setChannelName(modify, newTitle)
        modify.findViewById<View>(R.id.toolbarCreate).performClick()
        waitFor("the channel to be saved") { modify.isFinishing }
        waitFor("the renamed channel") { position(manager) { it is ChannelVm && it.title == newTitle } >= 0 }
    }

    /** The channel's sheet → "删除", confirmed. */
    private fun deleteChannel(manager: ChannelMangerFragment, title: String) {
        row(manager.requireView().findViewById(R.id.rvChannelManager), position(manager) { it is ChannelVm && it.title == title }).performClick()
        // Item 1 of the channel's sheet is delete; the dialog's positive button confirms it.
        pickSheetItem(field(manager, "channelActionSheet"), 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btPositive).performClick()
        // Waits until no row has the title, since indexOfFirst then returns -1.
        waitFor("the channel to go") { position(manager) { it is ChannelVm && it.title == title } < 0 }
    }

    /** The position of the first row of the manager's list that matches. */
    private fun position(manager: ChannelMangerFragment, match: (Any) -> Boolean): Int =
        field<MultiTypeAdapter>(manager, "dataAdapter").items.indexOfFirst(match)

    /** Moves the list's row at from onto the row at to, as the list's touch helper does while a finger drags it. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        // The list is laid out first, so view holders exist for both positions.
        row(list, from)
        // The touch helper is read by reflection from SwipeRecyclerView's field, and its callback
        // from ItemTouchHelper's field.
        val helper = SwipeRecyclerView::class.java.getDeclaredField("mItemTouchHelper").apply { isAccessible = true }.get(list)
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // onMove is called as a drag would call it, without touch events, so the list's own move
        // handling does the reorder.
        callback.onMove(list, list.findViewHolderForAdapterPosition(from)!!, list.findViewHolderForAdapterPosition(to)!!)
    }

    /** A lazy property of the page (a sheet it keeps), read as the page reads it. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T {
        // Kotlin keeps a "by lazy" property in a field named name$delegate; reading value gives
        // the instance the page uses, creating it first if needed.
        val value = owner.javaClass.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(owner)
        return (value as Lazy<T>).value
    }
}
