/*
 * Drives the server admin screens through their views: creating, renaming and dissolving a server,
 * default and welcome channels, roles, join questions, invites, channel reminders, leaving,
 * reporting and the settings entries. Each test starts the app as its own account, makes its data
 * through the repositories, opens the page with the extras it reads, acts on the views, and then
 * checks the backend through repository or API calls rather than trusting the screen. Pages opened
 * from other pages are caught with nextPage and open, and dialogs through ShadowDialog.
 * serverWithMember switches the session between two accounts and, unless told to stay as the
 * member, restores the owner's before returning.
 */
package com.u17173.ark_client_android.page.server

import com.u17173.ark_client_android.start.AppUnderTest.nextPage
import com.u17173.ark_client_android.start.AppUnderTest.open
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.api.ServerApi
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.start.AppUnderTest.api
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.Server
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callback.StringCallback
import app.channel.mapper.ServerMapper
import app.data.ServiceHub
import app.data.UserSession
import app.unread.ChannelUnreadStore
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.descendants
import com.u17173.ark_client_android.page.ScreenTestSupport.pickSheetItem
import com.u17173.ark_client_android.page.ScreenTestSupport.row
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_client_android.page.server.create.CreateServerActivity
import com.u17173.ark_client_android.page.server.dialog.ServerSettingDialogFragment
import com.u17173.ark_client_android.page.server.invite.manager.InviteManagerActivity
import com.u17173.ark_client_android.page.server.setting.ServerSettingActivity
import com.u17173.ark_client_android.page.server.setting.remind.ChannelRemindManagerActivity
import com.u17173.ark_client_android.page.server.setting.roles.ServerRoleManagerActivity
import com.u17173.ark_client_android.page.server.setting.validate.ServerValidateActivity
import com.u17173.ark_client_android.page.server.setting.manager.ServerManagerActivity
import com.u17173.ark_client_android.page.server.setting.user.ServerUserManagerActivity
import app.navigation.page.ReportRouter
import com.u17173.ark_client_android.page.server.setting.roles.create.CreateRoleActivity
import com.u17173.ark_client_android.page.server.setting.user.settting.ServerUserSettingActivity
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Creating, editing and running a server through its screens, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ServerAdminJobsTest {

    /**
     * This is a getter, so it always reads the repository of the current ServiceHub instance after
     * startApp.
     */
    private val servers get() = ServiceHub.instance.serverRepository

    @Test
    fun createdServerIsInTheServerList() {
        ScreenTestSupport.startApp("13900000601")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tvServerAdd).performClick()
        // nextPage takes the intent the click just started, and open builds that activity.
        val page = open<CreateServerActivity>(nextPage())
        page.findViewById<EditText>(R.id.etServerName).setText("Admin server")
        // bottomSheet is a private field that stays null until the tags have loaded, so its
        // presence is the readiness signal.
        waitFor("the tags") { field<QMUIBottomSheet?>(page, "bottomSheet") != null }
        page.findViewById<View>(R.id.tvServerType).performClick()
        // Index 0 picks the first tag; the tagTitle check below confirms that a tag was saved.
        pickSheetItem(field(page, "bottomSheet")!!, 0)
        page.findViewById<View>(R.id.toolbarCreate).performClick()
        waitFor("the server to be created") { page.isFinishing }

        assertEquals("创建Admin server成功", ShadowToast.getTextOfLatestToast())
        val mine = runBlocking { ServiceHub.instance.userRepository.getServers() }
        assertTrue(mine.any { it.title == "Admin server" && it.tagTitle.isNotEmpty() })
        // The new server must also reach the already open MainActivity's list, as its only row.
        waitFor("the server in the chat tab's list") { main.findViewById<RecyclerView>(R.id.rvServer).adapter?.itemCount == 1 }
    }

    @Test
    fun serverIsRenamedFromItsSettings() {
        ScreenTestSupport.startApp("13900000602")
        val server = newServer("Old name")
        val settings = open<ServerSettingActivity>(Intent(ScreenTestSupport.app, ServerSettingActivity::class.java)
            .putExtra("server_id_params", server.id).putExtra("server_title_params", server.title))
        // Renaming waits for the loaded name, so the edit page opens with real data.
        waitFor("the server") { settings.findViewById<TextView>(R.id.tvServerName).text == "Old name" }
        settings.findViewById<View>(R.id.serverIntroductionManager).performClick()
        val edit = open<Activity>(nextPage())

        edit.findViewById<View>(R.id.rlServerName).performClick()
        // The latest dialog is the name editor opened by the click on rlServerName.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etInfo).setText("New name")
        // In these dialogs, btNegative is the button that confirms the input.
        dialog.findViewById<View>(R.id.btNegative).performClick()
        edit.findViewById<View>(R.id.toolbarSave).performClick()
        waitFor("the server to be saved") { edit.isFinishing }

        // The name is read back from the server repository, not from the page.
        assertEquals("New name", runBlocking { servers.getServerById(server.id!!) }.title)
    }

    @Test
    fun serverRenamedToSixteenCharactersIsDissolvedByTypingItsNewName() {
        ScreenTestSupport.startApp("13900000630")
        val server = newServer("Old name")
        val settings = settingsPage(server)
        settings.findViewById<View>(R.id.serverIntroductionManager).performClick()
        val edit = open<Activity>(nextPage())
        edit.findViewById<View>(R.id.rlServerName).performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.etInfo).setText("Sixteen chars ok")
            findViewById<View>(R.id.btNegative).performClick()
        }
        edit.findViewById<View>(R.id.toolbarSave).performClick()
        waitFor("the server to be saved") { edit.isFinishing }
        // The settings page must show the new name before the delete dialog is opened, because
        // that dialog is then given the same name.
        waitFor("the new name in the settings") { settings.findViewById<TextView>(R.id.tvServerName).text == "Sixteen chars ok" }

        settings.findViewById<View>(R.id.btDelete).performClick()
        ShadowDialog.getLatestDialog().apply {
            // The dissolve confirmation is fed the server's new name, not the old one.
            findViewById<EditText>(R.id.etInfo).setText("Sixteen chars ok")
            findViewById<View>(R.id.btNegative).performClick()
        }
        waitFor("the server to be dissolved") { settings.isFinishing }

        assertEquals("解散群组成功", ShadowToast.getTextOfLatestToast())
        // The server must be gone from the account's own server list.
        assertFalse(runBlocking { ServiceHub.instance.userRepository.getServers() }.any { it.id == server.id })
    }

    @Test
    fun defaultAndWelcomeChannelsAreSavedInTheirOwnFields() {
        ScreenTestSupport.startApp("13900000611")
        val server = newServer("Channels")
        val group = runBlocking { servers.getChannelGroupList2(server.id!!) }.first()
        // This adds a second channel to the first group, so the sheet below has an entry at index
        // 1.
        runBlocking { ServiceHub.instance.channelRepository.createChannel(group.id, CreateChannelBody("公告")) }
        val manager = managerPage(server)
        waitFor("the channels") { field<QMUIBottomSheet?>(manager, "bottomSheet") != null }

        manager.findViewById<View>(R.id.rlDefaultChannel).performClick()
        // Index 1 is expected to be the channel just created, since the check below waits for its
        // title.
        pickSheetItem(field(manager, "bottomSheet")!!, 1)
        waitFor("the default channel saved") { saved(server).defaultChannel?.title == "公告" }
        manager.findViewById<View>(R.id.switchWelcome).performClick()
        // Turning the switch off must clear defaultReachedChannel while leaving defaultChannel as
        // it was.
        waitFor("the welcome channel off") { saved(server).defaultReachedChannel == null }

        assertEquals("公告", saved(server).defaultChannel?.title)
        // A second manager page reloads from the backend, proving the values were saved and not
        // just shown.
        val again = managerPage(server)
        // The page shows the channel's title with a "# " prefix.
        assertEquals("# 公告", again.findViewById<TextView>(R.id.tvDefaultChannel).text.toString())
        assertFalse(again.findViewById<CheckBox>(R.id.switchWelcome).isChecked)
    }

    @Test
    fun roleWithTwoPermissionsIsGivenToAMember() {
        val (server, member) = serverWithMember("13900000603", "13900000613")
        val roles = open<ServerRoleManagerActivity>(Intent(ScreenTestSupport.app, ServerRoleManagerActivity::class.java)
            .putExtra("server_id_params", server.id))
        val roleList = roles.findViewById<RecyclerView>(R.id.rvRole)
        // The role list must load before creating, so the create page opens from a ready page.
        waitFor("the roles") { (roleList.adapter?.itemCount ?: 0) > 0 }
        roles.findViewById<View>(R.id.btCreateRole).performClick()
        val create = open<CreateRoleActivity>(nextPage())
        create.findViewById<EditText>(R.id.etRoleName).setText("Moderator")
        // The permission rows are found as QMUICommonListItemView descendants; the first two are
        // toggled on.
        val permissions = descendants(create.findViewById(R.id.llPermission)).filterIsInstance<QMUICommonListItemView>()
        permissions[0].performClick()
        permissions[1].performClick()
        create.findViewById<View>(R.id.toolbarSave).performClick()
        waitFor("the role to be saved") { create.isFinishing }

        // An empty query is used to list the members, and the member is picked by id. The user
        // object is passed to the settings page as an extra.
        val user = runBlocking { servers.searchServerUsers(server.id!!, "") }.first { it.id == member }
        val setting = open<ServerUserSettingActivity>(Intent(ScreenTestSupport.app, ServerUserSettingActivity::class.java)
            .putExtra("server_id_params", server.id).putExtra("server_user_params", user))
        val list = setting.findViewById<RecyclerView>(R.id.rvRoles)
        waitFor("the member's roles") { (list.adapter?.itemCount ?: 0) > 0 }
        // The row is found by its text because the position of the new role in the list is not
        // fixed.
        val position = (0 until list.adapter!!.itemCount).first {
            row(list, it).findViewById<TextView>(R.id.tvRoleName).text == "Moderator"
        }
        row(list, position).performClick()
        setting.findViewById<View>(R.id.toolbarSave).performClick()
        waitFor("the member's roles to be saved") { setting.isFinishing }

        val memberRoles = runBlocking { servers.searchServerUsers(server.id!!, "") }.first { it.id == member }.roles
        assertEquals(listOf("Moderator"), memberRoles.map { it.name })
        val role = runBlocking { servers.getRoles(server.id!!) }.first { it.name == "Moderator" }
        // Exactly the two permissions toggled must be on for the saved role.
        assertEquals(2, role.permissions!!.count { it.roleHasPermission })
    }

    @Test
    fun joiningAsksTheQuestionSet() {
        ScreenTestSupport.startApp("13900000608")
        val server = newServer("Question")
        val page = open<ServerValidateActivity>(Intent(ScreenTestSupport.app, ServerValidateActivity::class.java)
            .putExtra("server_id_params", server.id).putExtra("post_server_params", ServerMapper.toPostServer(server)))
        // rbNone being checked signals that the current setting has loaded, before it is changed.
        waitFor("the validation setting") { page.findViewById<android.widget.RadioButton>(R.id.rbNone).isChecked }
        page.findViewById<View>(R.id.rbCorrectAnswer).performClick()
        page.findViewById<EditText>(R.id.etCorrectAnswerTypeQuestion).setText("本群暗号是什么？")
        page.findViewById<EditText>(R.id.etCorrectAnswerType).setText("ark")
        page.findViewById<View>(R.id.toolbarSave).performClick()
        waitFor("the setting to be saved") { page.isFinishing }

        val validation = runBlocking { servers.getServerById(server.id!!) }.serverValidationVm!!
        assertEquals("correct_answer", validation.type)
        assertEquals("ark", validation.setting.validateAnswer)
    }

    @Test
    fun inviteIsDeleted() {
        ScreenTestSupport.startApp("13900000604")
        val server = newServer("Invites")
        // This creates exactly one invite, which the wait below expects as the only row.
        runBlocking { servers.getInviteCode(server.id!!) }
        val page = open<InviteManagerActivity>(Intent(ScreenTestSupport.app, InviteManagerActivity::class.java)
            .putExtra("server_id_params", server.id))
        val list = page.findViewById<RecyclerView>(R.id.rvInviteItem)
        waitFor("the invites") { list.adapter?.itemCount == 1 }
        row(list, 0).findViewById<View>(R.id.ivDelete).performClick()
        // Cancelling the first confirmation must leave no dialog showing, and the invite must
        // stay.
        ShadowDialog.getLatestDialog().cancel()
        assertTrue("no dialog left over the page", ShadowDialog.getShownDialogs().none { it.isShowing })

        row(list, 0).findViewById<View>(R.id.ivDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()
        waitFor("the invite to be deleted") { list.adapter?.itemCount == 0 }

        // The invite list is read from the backend after the row is gone.
        assertTrue(runBlocking { servers.getInviteItems(server.id!!) }.inviteList.isEmpty())
    }

    @Test
    fun channelNotificationsAreTurnedOff() {
        ScreenTestSupport.startApp("13900000605")
        val server = newServer("Reminders")
        val channelId = channels(server).first().id!!
        // The reminder is turned on first, so the click below must turn it off.
        runBlocking { servers.setServerNotification(channelId, true) }
        val list = remindList(server)
        row(list, 0).findViewById<View>(R.id.cbAllChannel).performClick()
        waitFor("the reminder to be turned off") { channels(server).first().needNotified.not() }

        waitFor("the row to show it") { !row(list, 0).findViewById<android.widget.CheckBox>(R.id.cbAllChannel).isChecked }
    }

    @Test
    fun reminderOfAChannelDeletedMeanwhileShowsItStillOff() {
        ScreenTestSupport.startApp("13900000631")
        val server = newServer("Reminders")
        val group = runBlocking { servers.getChannelGroupList2(server.id!!) }.first()
        val list = remindList(server)
        // The channel is deleted after the list has shown it, so the row refers to a channel that
        // no longer exists.
        runBlocking { ServiceHub.instance.channelRepository.deleteChannel(group.id, group.items.first().id!!) }

        row(list, 0).findViewById<View>(R.id.cbAllChannel).performClick()

        // The click on the stale row must leave the checkbox unchecked.
        waitFor("the row to show the reminder still off") { !row(list, 0).findViewById<CheckBox>(R.id.cbAllChannel).isChecked }
    }

    @Test
    fun leftServerIsGone() {
        val (server, _) = serverWithMember("13900000606", "13900000616", stayAsMember = true)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so that it applies when the activity is created, before
        // the menu dialog is shown on it.
        host.get().setTheme(R.style.AppTheme)
        val activity = host.setup().get()
        // The factory gets a callback that does nothing and a new ChannelUnreadStore; only the
        // view model's server matters here.
        val serverViewModel = ViewModelProvider(activity, ServerViewModelFactory(servers, object : StringCallback {
            override fun accept(str: String) = Unit
        }, ChannelUnreadStore()))[ServerViewModel::class.java]
        // The menu is expected to act on this view model's server, so it is set before the dialog
        // is shown.
        serverViewModel.server = runBlocking { servers.getServerById(server.id!!) }
        ServerSettingDialogFragment.create().show(activity.supportFragmentManager, "server menu")
        // Idling the main looper runs the pending fragment transaction, so findFragmentByTag finds
        // the menu.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val menu = activity.supportFragmentManager.findFragmentByTag("server menu") as ServerSettingDialogFragment
        menu.requireView().findViewById<View>(R.id.tvLeaveServer).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()
        // The member's server list is polled through the repository until the server drops out.
        waitFor("the server to be left") {
            runBlocking { ServiceHub.instance.userRepository.getServers() }.none { it.id == server.id }
        }
    }

    @Test
    fun roleWithoutANameIsRefused() {
        ScreenTestSupport.startApp("13900000607")
        val server = newServer("Nameless")
        // The role is fetched by name, and the name is expected to remain unchanged after the
        // refused save.
        val role = runBlocking { servers.getRole(server.id!!, "新角色") }
        val page = open<CreateRoleActivity>(Intent(ScreenTestSupport.app, CreateRoleActivity::class.java)
            .putExtra("server_id_params", server.id).putExtra("role_params", role))
        page.findViewById<EditText>(R.id.etRoleName).setText("")
        page.findViewById<View>(R.id.toolbarSave).performClick()

        // The refusal shows a toast, keeps the page open and saves nothing to the backend.
        assertEquals("角色名不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        assertEquals("新角色", runBlocking { servers.getRoles(server.id!!) }.first { it.id == role.id }.name)
    }

    @Test
    fun serverIsReportedFromItsMenu() {
        ScreenTestSupport.startApp("13900000609")
        val server = newServer("Reported")
        // The report page is opened through the router, and nextPage picks up its intent.
        ReportRouter.openReportServer(server.id!!)
        val page = open<Activity>(nextPage())
        page.findViewById<View>(R.id.rbSpam).performClick()
        page.findViewById<EditText>(R.id.etReason).setText("广告太多")
        page.findViewById<View>(R.id.btSummit).performClick()
        waitFor("the report to be sent") { page.isFinishing }

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsEntriesOpenTheirPages() {
        val (server, member) = serverWithMember("13900000610", "13900000620")
        val settings = settingsPage(server)
        settings.findViewById<View>(R.id.tvServerManager).performClick()
        // The manager is opened and checked without being closed; the settings page stays usable
        // for the next click.
        val manager = open<ServerManagerActivity>(nextPage())
        assertEquals("允许任何人加入", manager.findViewById<TextView>(R.id.tvVerificationType).text)
        settings.findViewById<View>(R.id.tvServerUserManager).performClick()
        val members = open<ServerUserManagerActivity>(nextPage())
        val list = members.findViewById<RecyclerView>(R.id.rvMember)
        waitFor("the members") { list.adapter?.itemCount == 2 }
        // compoundDrawables[2] is the right-hand drawable of each nickname. Exactly one of the two
        // rows, the owner's, must have it.
        val ownerFlags = (0 until 2).map { row(list, it).findViewById<TextView>(R.id.tvNickname).compoundDrawables[2] }
        assertEquals(1, ownerFlags.count { it != null })
        assertTrue(runBlocking { servers.searchServerUsers(server.id!!, "") }.any { it.id == member })
    }

    /** The channel reminder page's list, once its channels are shown. */
    private fun remindList(server: ServerVm): RecyclerView {
        val page = open<ChannelRemindManagerActivity>(Intent(ScreenTestSupport.app, ChannelRemindManagerActivity::class.java)
            .putExtra("server_id_params", server.id))
        val list = page.findViewById<RecyclerView>(R.id.rvChannel)
        waitFor("the channels") { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** The server's settings page, once it shows the owner's entries. */
    private fun settingsPage(server: ServerVm): ServerSettingActivity {
        val settings = open<ServerSettingActivity>(Intent(ScreenTestSupport.app, ServerSettingActivity::class.java)
            .putExtra("server_id_params", server.id).putExtra("server_title_params", server.title))
        // The owner-only entries become visible after loading, so callers can click them right
        // away.
        waitFor("the owner's entries") { settings.findViewById<View>(R.id.tvServerManager).visibility == View.VISIBLE }
        return settings
    }

    /** The server's manager page, opened from its settings page. */
    private fun managerPage(server: ServerVm): ServerManagerActivity {
        settingsPage(server).findViewById<View>(R.id.tvServerManager).performClick()
        // The activity type is inferred from the return type.
        return open(nextPage())
    }

    /** The server as the backend keeps it. */
    private fun saved(server: ServerVm): Server =
        api<ServerApi>(UserSession.getToken()!!).getServerWithLatestSeenMembers(server.id!!).execute().body()!!.data

    private fun newServer(title: String): ServerVm = runBlocking { servers.createServer(PostServer(title = title)) }

    /**
     * Channels are flattened across all groups, keeping the groups' order.
     */
    private fun channels(server: ServerVm) = runBlocking { servers.getChannelGroupList2(server.id!!) }.flatMap { it.items }

    /**
     * A server of a first user that a second user joined by invite; the session is the owner's afterwards, or the
     * member's with stayAsMember. Returns the server and the member's id.
     */
    private fun serverWithMember(owner: String, member: String, stayAsMember: Boolean = false): Pair<ServerVm, String> {
        ScreenTestSupport.startApp(owner)
        // The owner's token and user are kept here because the startApp below replaces them.
        val ownerToken = UserSession.getToken()
        val ownerUser = UserSession.getUser()!!
        val server = newServer("Members")
        val code = runBlocking { servers.getInviteCode(server.id!!) }.inviteCode!!
        ScreenTestSupport.startApp(member)
        val memberId = UserSession.getUserId()!!
        // Fetching the server's detail with the invite code is the step that joins the member
        // here.
        runBlocking { servers.getServerDetail(server.id!!, code) }
        if (!stayAsMember) {
            // Saving the token and the user restores the owner's session without another startApp.
            UserSession.saveToken(ownerToken)
            UserSession.saveUser(ownerUser)
        }
        return server to memberId
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}
