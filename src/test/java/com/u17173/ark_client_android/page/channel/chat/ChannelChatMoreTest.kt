/*
 * Robolectric tests that drive the channel chat fragment through its real views and then check
 * both what it shows and what the server holds. setUp gives each test a fresh login, a new server,
 * that server's first channel and a socket that has joined it. openChannel then builds
 * MainActivity and hands it that server and channel. Tests click views, let the main looper run
 * through waitFor, and read results from the fragment's adapter and from repository or API calls.
 * Every activity built is kept in pages and destroyed after the test, and the socket is
 * disconnected.
 */
package com.u17173.ark_client_android.page.channel.chat

import com.u17173.ark_client_android.start.AppUnderTest.api
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.api.MessageApi
import app.api.ServerApi
import app.api.StickerApi
import app.bus.EventBus
import app.chat.events.ChannelSettingEvent
import app.data.ServiceHub
import app.data.UserSession
import chat.socket.SocketManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.channel.chat.dialog.messagebottom.MessageBottomDialogFragment
import com.u17173.ark_client_android.page.channel.chat.invite.ChatInviteMessagesActivity
import com.u17173.ark_client_android.page.channel.chat.pinned.PinnedMessageFragment
import com.u17173.ark_client_android.page.channel.chat.reaction.user.MessageReactionFragment
import com.u17173.ark_client_android.page.channel.chat.reaction.user.list.UserReactionListFragment
import com.u17173.ark_client_android.page.channel.chat.sticker.manager.StickerManagerFragment
import com.u17173.ark_client_android.page.channel.chat.sticker.store.StickerStoreActivity
import com.u17173.ark_client_android.page.channel.chat.sticker.store.manager.StickerSetManagerActivity
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_client_android.start.AppUnderTest
import com.u17173.ark_client_android.start.AppUnderTest.login
import com.u17173.ark_client_android.start.AppUnderTest.server
import com.u17173.ark_data.model.DeleteMessages
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.PostSticker
import com.u17173.ark_data.model.StickerSet
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.ServerVm
import com.u17173.ark_data.vm.StickerVm
import com.u17173.ark_data.vm.TextVm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The rest of the channel chat in MainActivity's chat host, against the stand-in backend: stickers and
 * images, reactions, pins, deleting in multi-select, and the message menu's rule for deleting others' messages. Ann
 * owns a server (every permission) and has its first channel open; Bob joins it where a test needs another user.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChannelChatMoreTest {

    /**
     * Ann's session token, read right after startApp; the API helpers below use it to read state
     * on the server as Ann.
     */
    private lateinit var token: String
    /**
     * The server Ann creates in setUp; its id is used for the channel list, the socket join and
     * the invite code.
     */
    private lateinit var serverVm: ServerVm
    /**
     * The first channel of the first group returned for the new server; every post, pin and
     * reaction here targets it.
     */
    private lateinit var channelVm: ChannelVm
    /**
     * Reassigned by each openChannel call, so it always refers to the most recently built
     * activity; shownPage lookups go through it.
     */
    private lateinit var main: MainActivity
    /**
     * Every controller built by openChannel, so tearDown can destroy them all, including earlier
     * ones a test left behind when it opened a second chat.
     */
    private val pages = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        // nextPhone gives a number no earlier test in this class used, so each test starts as a
        // new user with no sets, favourites or recent emojis.
        ScreenTestSupport.startApp(nextPhone())
        token = UserSession.getToken()
        // The updated user returned by the server is saved back into the session, so the app knows
        // the logged-in user as Ann.
        UserSession.saveUser(runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = "Ann")) })
        // The socket carries live events into the chat (new, deleted and pinned messages); it is
        // connected with Ann's token before anything is created.
        SocketManager.connect(token)
        val servers = ServiceHub.instance.serverRepository
        serverVm = runBlocking { servers.createServer(PostServer(title = "Chat server")) }
        // The chain takes the first item of the first group, so a new server is expected to come
        // with at least one channel.
        channelVm = runBlocking { servers.getChannelGroupList2(serverVm.id!!) }.first().items.first()
        // Joined by server id right after creation, so events for this server's channels reach the
        // socket before any test opens the chat.
        SocketManager.serverChannel!!.joinChannel(serverVm.id!!)
        // the sticker panel keeps what it loaded in the app's cache: each test's user loads their own
        CacheProvider.getInstance().globalCache.remove("sticker_and_emoji")
    }

    /** The test's pages go with it, so their chats hear no later test's events (a sticker tapped is sent by each chat). */
    @After
    fun tearDown() {
        // Each controller is taken through pause, stop and destroy in that order, as the lifecycle
        // requires; destroyed chats no longer react to bus events such as a tapped sticker.
        pages.forEach { it.pause().stop().destroy() }
        SocketManager.disconnect()
    }

    /**
     * A sticker and an image are both sent from the same chat, and both are then checked in the
     * list and on the server.
     */
    @Test
    fun sentStickerAndImageShowInTheListWithTheImageUploaded() {
        // a sticker set added from the store, so the panel has a page of it
        val set = api<StickerApi>(token).getStickerSets().execute().body()!!.data!!.first()
        // Adding the set on the server before the chat opens means the panel's first load already
        // includes it.
        api<StickerApi>(token).addStickerSet(set.id).execute()
        val chat = openChannel()
        // Tapping before the panel has loaded would find no page for the set; tapSticker looks the
        // page up by this same id.
        waitFor("the sticker pages") { chat.stickerViewModel.icons.any { it.id == set.id } }

        // This sends the first sticker of the set, which is why the assertions compare against
        // stickers.first().
        tapSticker(chat, set.id)
        // a picture picked in PictureSelector
        val picture = picture()
        // The media is marked as already compressed with compressPath set, so the chat is handed a
        // ready file; width and height match the 4×3 picture.
        val media = LocalMedia().apply {
            path = picture.path
            compressPath = picture.path
            isCompressed = true
            mimeType = "image/png"
            fileName = picture.name
            width = 4
            height = 3
            size = picture.length()
        }
        // The picked media is delivered through onActivityResult in the form
        // PictureSelector.putIntentResult builds, so no picker screen is opened.
        chat.onActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))

        // The test counts state 1 as sent: two messages in that state means both the sticker and
        // the image have finished.
        waitFor("both sent") { chat.dataAdapter.items.filterIsInstance<MessageVm>().count { it.state == 1 } == 2 }
        val sticker = chat.dataAdapter.items.filterIsInstance<StickerVm>().single()
        val image = chat.dataAdapter.items.filterIsInstance<ImageVm>().single()
        val sent = serverMessages()
        // Matching by sticker != null and attachments != null picks each message out of the server
        // list, whatever order they came in.
        assertEquals(set.stickers!!.first().id, sent.single { it.sticker != null }.sticker!!.id)
        assertEquals(set.stickers!!.first().key, sticker.key)
        val attachment = sent.single { it.attachments != null }.attachments!!.single()
        assertEquals(attachment.url, image.url)
        // The uploaded bytes are read back by the attachment's key and must equal the file on
        // disk, byte for byte.
        assertArrayEquals(picture.readBytes(), server.uploaded(attachment.key!!))
    }

    /**
     * A picture is uploaded as a favourite sticker, and then removed again in the manager's edit
     * mode.
     */
    @Test
    fun uploadedFavouriteStickerIsAddedAndRemovingItTakesItOff() {
        // Only the chat's sticker panel needs to load here; nothing is added to the sticker sets
        // beforehand.
        val chat = openChannel()
        waitFor("the sticker pages") { chat.stickerViewModel.icons.isNotEmpty() }
        // the favourites page's add tile opens the favourite stickers page
        chat.findNavController().navigate(R.id.channelStickerManagerFragment)
        // Navigating with the chat's own NavController keeps the manager inside MainActivity,
        // where shownPage looks for it.
        val manager = ScreenTestSupport.shownPage<StickerManagerFragment>(main, "the favourite stickers page")
        val picture = picture()
        val media = LocalMedia().apply {
            path = picture.path
            // Here the file path is also given as androidQToPath, and no compressed path is set as
            // it was for the chat image.
            androidQToPath = picture.path
            mimeType = "image/png"
        }
        // The manager receives the result directly, just as the chat did for its image.
        manager.onActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))

        // Waiting on the server first means the page's refresh that follows has something to show.
        waitFor("the uploaded sticker on the server") { favouritesOnServer().size == 1 }
        val list = manager.requireView().findViewById<RecyclerView>(R.id.rvStickerManager)
        // Two rows means one row that is not a sticker plus the upload, which is why the sticker
        // is at row 1 below; after removal the count drops back to 1.
        waitFor("the uploaded sticker shown") { list.adapter!!.itemCount == 2 }
        // The single favourite's key is used to fetch the stored bytes, which must equal the
        // picked file.
        assertArrayEquals(picture.readBytes(), server.uploaded(favouritesOnServer().single().key!!))

        // select it and remove it
        manager.requireView().findViewById<View>(R.id.tvToolbarManager).performClick()
        ScreenTestSupport.row(list, 1).performClick()
        manager.requireView().findViewById<View>(R.id.tvStickerDelete).performClick()

        // The removal is checked on the server first and then on the page, since both of them must
        // drop the sticker.
        waitFor("the sticker removed on the server") { favouritesOnServer().isEmpty() }
        waitFor("the sticker removed from the page") { list.adapter!!.itemCount == 1 }
    }

    /**
     * Every set in the store is added, and then looked for in the panel of a newly opened chat and
     * on the page that lists the user's own sets.
     */
    @Test
    fun setsAddedInTheStoreShowInTheNextChatAndAmongMySets() {
        val chat = openChannel()
        waitFor("the sticker pages") { chat.stickerViewModel.icons.isNotEmpty() }
        // the panel's store tile opens the store: both its sets added
        chat.requireView().findViewById<View>(R.id.stickerStoreView).performClick()
        // nextPage takes the intent the click started, and open launches that activity.
        val store = AppUnderTest.open<StickerStoreActivity>(AppUnderTest.nextPage())
        val list = store.findViewById<RecyclerView>(R.id.rvStickerSet)
        // The test expects the store to list exactly two sets; the loop below adds each one.
        waitFor("the store's sets") { list.adapter?.itemCount == 2 }
        val sets = (list.adapter as MultiTypeAdapter).items.map { it as StickerSet }
        for (i in sets.indices) {
            ScreenTestSupport.row(list, i).findViewById<View>(R.id.btAddState).performClick()
            // hasAdded is read from the adapter's own items, so this waits for the store to mark
            // its item added.
            waitFor("the set added") { sets[i].hasAdded }
        }

        // A second MainActivity is built here; the first chat stays in pages until tearDown.
        val next = openChannel()
        // containsAll is used because the panel may also show pages that are not store sets, such
        // as favourites.
        waitFor("the sets in the next chat's panel") { next.stickerViewModel.icons.map { it.id }.containsAll(sets.map { it.id }) }
        store.findViewById<View>(R.id.toolbarSetting).performClick()
        val mine = AppUnderTest.open<StickerSetManagerActivity>(AppUnderTest.nextPage())
        // Comparing as sets ignores the order the manager lists them in.
        waitFor("my sets") { mine.mViewModel!!.stickerSets.value?.map { it.id }?.toSet() == sets.map { it.id }.toSet() }
    }

    @Test
    fun stickerOfAMessageIsAddedToTheFavouritesFromTheMenu() {
        val sticker = api<StickerApi>(token).getStickerSets().execute().body()!!.data!!.first().stickers!!.first()
        // The sticker message is sent through the API as Ann before the chat opens, so it arrives
        // with the first page of messages.
        api<MessageApi>(token).sendSticker(channelVm.id!!, PostSticker(sticker.id!!, "s1")).execute()
        val chat = openChannel()
        waitFor("the sticker message and the favourites") { chat.dataAdapter.items.any { it is StickerVm } && chat.stickerViewModel.icons.isNotEmpty() }

        // The menu opens on whichever row holds the sticker, found by its type in the adapter.
        menu(chat, chat.dataAdapter.items.indexOfFirst { it is StickerVm }).requireView()
            .findViewById<View>(R.id.tvMessageCollectSticker).performClick()

        // The chat's view model must pick the new favourite up, and the server must hold exactly
        // that one sticker.
        waitFor("the sticker among the favourites") { chat.stickerViewModel.favoriteStickers.any { it.sticker?.id == sticker.id } }
        assertEquals(listOf(sticker.id), favouritesOnServer().map { it.id })
    }

    @Test
    fun reactionFromTheMenuShowsItsCountAndASecondTapTakesItBack() {
        post("hello")
        val chat = openChannel()
        waitFor("the message and the emojis") { texts(chat) == listOf("hello") && chat.stickerViewModel.emojis.isNotEmpty() }
        val message = chat.dataAdapter.items[0] as TextVm

        val menu = menu(chat, 0)
        // Row 0 of the menu's reaction strip reacts with its first emoji.
        ScreenTestSupport.row(menu.requireView().findViewById(R.id.rvMessageReaction), 0).performClick()

        waitFor("the reaction's count") { reactionCount(chat, 0) == "1" }
        // The server's count for the reaction must agree with the 1 shown under the message.
        assertEquals(1, reactionsOnServer(message.id).single().reactedCount)

        // the reaction shown under the message, tapped again
        ScreenTestSupport.row(rowView(chat, 0).findViewById(R.id.rvReactions), 0).performClick()

        // Tapping the reaction a second time withdraws it; the view model, the server and the row
        // are each checked to let it go.
        waitFor("the reaction gone") { message.reactions.isEmpty() }
        waitFor("the reaction gone on the server") { reactionsOnServer(message.id).isEmpty() }
        waitFor("the row without reactions") { rowView(chat, 0).findViewById<View>(R.id.rvReactions).visibility == View.GONE }
    }

    @Test
    fun anEmojiUsedAnewKeepsTheLastUsedOneAmongTheRecentOnes() {
        val message = post("hello")
        // Emojis come from the entry whose key is flagged emoji; their order here is the order the
        // assertions index into.
        val emojis = runBlocking { ServiceHub.instance.stickerRepository.getEmojiAndStickersByIcon() }
            .entries.first { it.key.emoji }.value.map { it.emoji!! }
        // two reactions before: the server lists their emojis as the recent ones, the last used first
        runBlocking { emojis.take(2).forEach { ServiceHub.instance.messageRepository.getReaction(message.id, it.id!!) } }
        val chat = openChannel()
        // The chat must load both recent emojis and the message before the menu is opened.
        waitFor("the recent emojis") { chat.stickerViewModel.recentEmojis.size == 2 && texts(chat) == listOf("hello") }

        // The assertion below relies on row 2 of the menu's strip being emojis[2].
        ScreenTestSupport.row(menu(chat, 0).requireView().findViewById(R.id.rvMessageReaction), 2).performClick()

        waitFor("the new emoji first") { chat.stickerViewModel.recentEmojis.first.id == emojis[2].id }
        // The list stays at two: emojis[2] goes to the front, emojis[1] follows, and emojis[0]
        // drops out.
        assertEquals(listOf(emojis[2].id, emojis[1].id), chat.stickerViewModel.recentEmojis.map { it.id })
    }

    @Test
    fun whoReactedPageShowsEachEmojiWithItsUsers() {
        post("hello")
        val chat = openChannel()
        waitFor("the message and the emojis") { texts(chat) == listOf("hello") && chat.stickerViewModel.emojis.isNotEmpty() }
        // One reaction is made from the menu first, so the reactions page has one emoji with one
        // user.
        ScreenTestSupport.row(menu(chat, 0).requireView().findViewById(R.id.rvMessageReaction), 0).performClick()
        waitFor("the reaction's count") { reactionCount(chat, 0) == "1" }

        // A second menu is opened; menu() first waits for the one used above to close.
        menu(chat, 0).requireView().findViewById<View>(R.id.tvMessageReactions).performClick()

        val page = ScreenTestSupport.shownPage<MessageReactionFragment>(main, "the reactions page")
        val tabs = page.requireView().findViewById<TabLayout>(R.id.tlReaction)
        waitFor("the emoji's tab") { tabs.tabCount == 1 }
        // The tab's custom view shows the number of users for that emoji, here 1.
        assertEquals("1", tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tvCount).text.toString())
        // The user list is a child fragment of the page, created once its tab is shown.
        waitFor("the user who reacted") {
            page.childFragmentManager.fragments.filterIsInstance<UserReactionListFragment>()
                .singleOrNull()?.dataAdapter?.items?.size == 1
        }
    }

    @Test
    fun pinnedMessageShowsTheBannerAndUnpinningHidesIt() {
        post("pin me")
        val chat = openChannel()
        waitFor("the message") { texts(chat) == listOf("pin me") }
        val banner = chat.requireView().findViewById<View>(R.id.llLatestPinnedMessage)
        // Before any pin the banner is hidden, so its becoming visible below can only come from
        // the pin.
        assertEquals(View.GONE, banner.visibility)

        menu(chat, 0).requireView().findViewById<TextView>(R.id.tvMessagePin).performClick()

        waitFor("the banner") { banner.visibility == View.VISIBLE }
        // endsWith is used because the banner's text has something in front of the message
        // content.
        assertEquals(true, chat.requireView().findViewById<TextView>(R.id.tvLatestPinnedMessage).text.endsWith("pin me"))
        assertEquals(listOf("pin me"), pinnedOnServer())

        val pin = menu(chat, 0).requireView().findViewById<TextView>(R.id.tvMessagePin)
        // After the pin, the same menu item offers unpin, and clicking it again takes the pin
        // away.
        assertEquals(ScreenTestSupport.app.getString(R.string.message_menu_unpin), pin.text.toString())
        pin.performClick()

        waitFor("the banner hidden") { banner.visibility == View.GONE }
        waitFor("unpinned on the server") { pinnedOnServer().isEmpty() }
    }

    @Test
    fun closingThePinnedBannerMarksItReadAndKeepsThePin() {
        // The helper returns with the banner already visible.
        val (chat, banner) = chatWithPinnedBanner()

        chat.requireView().findViewById<View>(R.id.markReadPinnedMessagePlaceholder).performClick()

        waitFor("the banner hidden") { banner.visibility == View.GONE }
        // Marking it read clears the latest unread pin but leaves the count at 1 and the message
        // pinned.
        waitFor("read on the server") { pinInfo().latestUnreadPinnedMessage == null }
        assertEquals(1, pinInfo().pinnedMessageCount)
        assertEquals(listOf("pin me"), pinnedOnServer())
    }

    @Test
    fun closingTheBannerOfAChannelDeletedMeanwhileShowsTheErrorAndKeepsTheBanner() {
        val (chat, banner) = chatWithPinnedBanner()
        val group = runBlocking { ServiceHub.instance.serverRepository.getChannelGroupList2(serverVm.id!!) }.first()
        // The channel is deleted under the open chat, so the mark-read request that follows is
        // made for a channel that no longer exists.
        runBlocking { ServiceHub.instance.channelRepository.deleteChannel(group.id, channelVm.id!!) }

        chat.requireView().findViewById<View>(R.id.markReadPinnedMessagePlaceholder).performClick()

        // The exact toast text shown for the server's error is compared as it stands.
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "发生了奇怪的错误：频道不存在" }
        // After the failed request the banner stays visible.
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun pinnedMessagesPageListsThePinnedMessages() {
        post("first")
        val second = post("second")
        // Only "second" is pinned, and that happens on the server before the chat opens.
        api<MessageApi>(token).pinMessage(second.id).execute()
        val chat = openChannel()
        waitFor("the messages") { texts(chat) == listOf("first", "second") }

        chat.requireView().findViewById<View>(R.id.toolbarPinned).performClick()

        val pinned = ScreenTestSupport.shownPage<PinnedMessageFragment>(main, "the pinned messages page")
        // Items that are not TextVm map to null, so any extra row would make the lists differ.
        waitFor("the pinned message") { pinned.dataAdapter.items.map { (it as? TextVm)?.content } == listOf("second") }
    }

    /**
     * For each page opened over the chat and closed again, a text, a quoted reply and a sticker
     * must each be sent once.
     */
    @Test
    fun textQuoteAndStickerAreSentOnceAfterComingBackFromEachPageOverTheChat() {
        val set = api<StickerApi>(token).getStickerSets().execute().body()!!.data!!.first()
        api<StickerApi>(token).addStickerSet(set.id).execute()
        val hello = post("hello")
        val chat = openChannel()
        waitFor("the message and the panel") { texts(chat) == listOf("hello") && chat.stickerViewModel.icons.any { it.id == set.id } }
        // A reaction is made so that the who-reacted page in the list below has something to open.
        ScreenTestSupport.row(menu(chat, 0).requireView().findViewById(R.id.rvMessageReaction), 0).performClick()
        waitFor("the reaction's count") { reactionCount(chat, 0) == "1" }
        // the pinned messages, who reacted, the favourite stickers and (server menu, 频道设置) the channel manager
        val pagesOver = listOf<() -> Unit>(
            { chat.requireView().findViewById<View>(R.id.toolbarPinned).performClick() },
            { menu(chat, position(chat, "hello")).requireView().findViewById<View>(R.id.tvMessageReactions).performClick() },
            { chat.findNavController().navigate(R.id.channelStickerManagerFragment) },
            { EventBus.get(ChannelSettingEvent::class.java).post(ChannelSettingEvent()) })
        // The expected texts in send order, starting with the "hello" posted above and growing by
        // two per page.
        val sent = mutableListOf("hello")
        for ((i, open) in pagesOver.withIndex()) {
            open()
            // Leaving chatFragment proves the page opened; the fourth opener works through the
            // event bus and not through a click.
            waitFor("page $i") { chat.findNavController().currentDestination?.id != R.id.chatFragment }
            // The back press must come back to the very same fragment instance, and not to a new
            // one.
            main.onBackPressed()
            assertEquals(chat, ScreenTestSupport.shownPage<ChannelChatFragment>(main, "the chat again"))

            val input = chat.requireView().findViewById<TextView>(R.id.etSmallChat)
            input.text = "text $i"
            chat.requireView().findViewById<View>(R.id.btTextSend).performClick()
            waitFor("the text") { "text $i" in texts(chat) }
            menu(chat, position(chat, "hello")).requireView().findViewById<View>(R.id.tvMessageQuote).performClick()
            // idle lets the quote take effect before the reply text is typed into the input.
            idle()
            input.text = "reply $i"
            chat.requireView().findViewById<View>(R.id.btTextSend).performClick()
            waitFor("the reply") { "reply $i" in texts(chat) }
            tapSticker(chat, set.id)
            sent += listOf("text $i", "reply $i")
            // hello plus three per page: after page i there are 1 + 3(i + 1) = 3i + 4 sent
            // messages, so 4 after the first page and 13 after the last.
            waitFor("the three sent") { chat.dataAdapter.items.filterIsInstance<MessageVm>().count { it.state == 1 } == 3 * i + 4 }
            // An exact list match would fail on any duplicate, which is how sending once is
            // checked.
            assertEquals(sent, texts(chat))
            assertEquals(i + 1, chat.dataAdapter.items.count { it is StickerVm })
        }
        val onServer = serverMessages()
        // Four replies, one per page, each quoting hello.
        assertEquals(List(4) { hello.id }, onServer.filter { it.content?.startsWith("reply") == true }.map { it.quoteMessage?.id })
        assertEquals(4, onServer.count { it.sticker != null })
        // another user's next message shows once
        api<MessageApi>(joinAsBob()).sendMessage(channelVm.id!!, PostMessage(content = "bob", nonce = "bob")).execute()
        waitFor("Bob's message") { "bob" in texts(chat) }
        // The full list must equal sent plus "bob", so Bob's message appears exactly once.
        assertEquals(sent + "bob", texts(chat))
    }

    @Test
    fun selectedMessagesAreSharedAsAPosterWithTheInviteQrCode() {
        post("one")
        post("two")
        val chat = openChannel()
        waitFor("the messages") { texts(chat) == listOf("one", "two") }
        // Select in the menu turns on multi-select; the two row clicks below then choose both
        // messages.
        menu(chat, 0).requireView().findViewById<View>(R.id.tvMessageSelect).performClick()
        idle()
        rowView(chat, 0).performClick()
        rowView(chat, 1).performClick()

        chat.requireView().findViewById<View>(R.id.tvMultipleShare).performClick()

        val page = AppUnderTest.nextPage()
        // The intent's target is checked before the activity is launched from it.
        assertEquals(ChatInviteMessagesActivity::class.java.name, page.component!!.className)
        val poster = AppUnderTest.open<ChatInviteMessagesActivity>(page)
        val content = poster.findViewById<LinearLayout>(R.id.llMessage)
        // the server and channel, the two messages, the invite code with its QR code
        assertEquals(4, content.childCount)
        assertEquals("Chat server", content.getChildAt(0).findViewById<TextView>(R.id.tvServerTitle).text.toString())
        // Child 2 is the second message, so child 1 is "one".
        assertEquals("two", content.getChildAt(2).findViewById<TextView>(R.id.tvContent).text.toString())
        // The QR code must already be drawn as a bitmap when the poster page is created.
        assertNotNull((content.getChildAt(3).findViewById<ImageView>(R.id.ivQRCode).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun twoMessagesDeletedInMultiSelectAreGoneForAnotherUser() {
        post("one")
        post("two")
        post("three")
        // Bob joins before the chat opens; his token is used afterwards to read the channel
        // independently of Ann's screen.
        val bob = joinAsBob()
        val chat = openChannel()
        waitFor("the messages") { texts(chat) == listOf("one", "two", "three") }

        menu(chat, position(chat, "one")).requireView().findViewById<View>(R.id.tvMessageSelect).performClick()
        idle()
        // Rows are looked up by content and not by index, so the clicks still hit "one" and "two"
        // wherever they sit in the list.
        rowView(chat, position(chat, "one")).performClick()
        rowView(chat, position(chat, "two")).performClick()
        chat.requireView().findViewById<View>(R.id.tvMultipleDelete).performClick()
        idle()
        // Deletion needs the confirm dialog; btPositive is clicked on the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btPositive).performClick()

        waitFor("the deleted messages gone for Bob") {
            // Bob's view is filtered to these three contents, so any other message in the channel
            // does not affect the check.
            messagesOf(bob).filter { it in listOf("one", "two", "three") } == listOf("three")
        }
    }

    @Test
    fun messageAnotherUserDeletesLeavesTheOpenChat() {
        val bob = joinAsBob()
        // Bob sends through the API with his own token, so the message is his.
        val message = api<MessageApi>(bob).sendMessage(channelVm.id!!, PostMessage(content = "oops", nonce = "oops")).execute().body()!!.data!!
        val chat = openChannel()
        waitFor("Bob's message") { texts(chat) == listOf("oops") }

        // The message id is turned into an Int, the form DeleteMessages takes here.
        api<MessageApi>(bob).batchDeleteMessages(channelVm.id!!, DeleteMessages(listOf(message.id!!.toInt()))).execute()

        // The deletion reaches Ann's open chat over the socket and removes the row.
        waitFor("Bob's message gone") { texts(chat).isEmpty() }
    }

    @Test
    fun anotherUsersMessageCantBeDeletedWithoutViolationManage() {
        post("from ann")
        val bob = joinAsBob()
        // the app with Bob logged in: a member with the default role
        UserSession.saveToken(bob)
        UserSession.saveUser(runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = "Bob")) })
        post("from bob")
        val chat = openChannel()
        val channel = ViewModelProvider(main)[ChannelViewModel::class.java]
        waitFor("the messages and Bob's permissions") {
            // Waiting for the permissions as well means the menus below are built with Bob's
            // permissions already loaded.
            texts(chat) == listOf("from ann", "from bob") && channel.permissionsLiveData.value != null
        }

        val onAnns = menu(chat, position(chat, "from ann"))
        assertEquals(View.GONE, onAnns.requireView().findViewById<View>(R.id.tvMessageDelete).visibility)
        assertEquals(View.GONE, onAnns.requireView().findViewById<View>(R.id.tvMessagePin).visibility)
        // Dismissing lets the next menu() call get past its wait for the last menu to close.
        onAnns.dismiss()
        val onBobs = menu(chat, position(chat, "from bob")).requireView()
        assertEquals(View.VISIBLE, onBobs.findViewById<View>(R.id.tvMessageDelete).visibility)
    }

    // ---------------------------------------------------------------- helpers

    /** MainActivity with the test's server open, then its channel picked: the activity opens the chat. */
    private fun openChannel(): ChannelChatFragment {
        // setup() takes the activity through create, start and resume; the controller is recorded
        // for tearDown.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().also { pages += it }.get()
        ViewModelProvider(main)[ServerViewModel::class.java].server = serverVm
        ViewModelProvider(main)[ChannelViewModel::class.java].channelLiveData.value = channelVm
        // The chat is reached through whatever the activity does once it gets the channel;
        // shownPage waits for it to appear.
        return ScreenTestSupport.shownPage(main, "the chat page")
    }

    /** The first sticker of the set's page in the chat's sticker panel, tapped. */
    private fun tapSticker(chat: ChannelChatFragment, setId: String) {
        // The sticker pager's adapter is used directly, with no swipe to the set's page.
        val pages = chat.requireView().findViewById<ViewPager2>(R.id.vpEmojiAndSticker).adapter!!
        val page = chat.stickerViewModel.icons.indexOfFirst { it.id == setId }
        // A holder for the set's page is created with the chat's root view as parent and then
        // bound, so its list of stickers exists without the pager showing it.
        val holder = pages.createViewHolder(chat.requireView() as android.view.ViewGroup, pages.getItemViewType(page))
        pages.bindViewHolder(holder, page)
        // Row 0 of that page's list is its first sticker.
        ScreenTestSupport.row(holder.itemView.findViewById(R.id.rvSticker), 0).performClick()
    }

    /** The chat open on its one message, "pin me", pinned from the menu: the chat and the banner it shows. */
    private fun chatWithPinnedBanner(): Pair<ChannelChatFragment, View> {
        post("pin me")
        val chat = openChannel()
        waitFor("the message") { texts(chat) == listOf("pin me") }
        menu(chat, 0).requireView().findViewById<TextView>(R.id.tvMessagePin).performClick()
        val banner = chat.requireView().findViewById<View>(R.id.llLatestPinnedMessage)
        waitFor("the banner") { banner.visibility == View.VISIBLE }
        return chat to banner
    }

    /** The message menu of the row at position, opened with a long press (after the last one has closed). */
    private fun menu(chat: ChannelChatFragment, position: Int): MessageBottomDialogFragment {
        // Waiting for the previous menu to close first keeps the single() below from finding two
        // menus at once.
        waitFor("the last menu closed") { chat.childFragmentManager.fragments.none { it is MessageBottomDialogFragment } }
        rowView(chat, position).performLongClick()
        idle()
        // single() fails if the long press opened no menu.
        return chat.childFragmentManager.fragments.filterIsInstance<MessageBottomDialogFragment>().single()
    }

    /** Bob, joined to the server by its invite code: his token. */
    private fun joinAsBob(): String {
        val bob = login(nextPhone())
        // The invite code is fetched through the repository, under the session that is current at
        // that moment.
        val code = runBlocking { ServiceHub.instance.serverRepository.getInviteCode(serverVm.id!!) }.inviteCode!!
        // Bob then joins with his own token, after which he can read and post in the channel.
        api<ServerApi>(bob).joinServerByInvite(serverVm.id!!, JoinInviteCode(code)).execute()
        return bob
    }

    /**
     * The content is also sent as the nonce, so in these tests each post's nonce is its text.
     */
    private fun post(content: String) = runBlocking {
        ServiceHub.instance.messageRepository.editMessage(channelVm.id!!, PostMessage(content = content, nonce = content), null, null)
    }

    /** The channel's messages on the server, oldest first. */
    private fun serverMessages(): List<Message> = runBlocking {
        // The server list is reversed to give oldest first.
        ServiceHub.instance.messageRepository.getAllMessages(channelVm.id!!).data!!.reversed()
    }

    /**
     * Bob's own view of the channel: one page of up to 40 messages, reversed so the oldest comes
     * first.
     */
    private fun messagesOf(user: String): List<String?> =
        api<MessageApi>(user).getChannelMessages(channelVm.id!!, 40, null, null, null, null).execute().body()!!.data!!
            .reversed().map { it.content }

    /**
     * Pinned messages are returned as their contents only.
     */
    private fun pinnedOnServer(): List<String?> = runBlocking {
        ServiceHub.instance.messageRepository.getPinnedMessages(channelVm.id!!).data!!.map { it.content }
    }

    /**
     * The favourites are read from the combined emojis and sticker sets response, as Ann.
     */
    private fun favouritesOnServer() = api<StickerApi>(token).getEmojisAndStickerSets().execute().body()!!.favoriteStickers!!

    private fun pinInfo() = api<MessageApi>(token).getPinnedInfo(channelVm.id!!).execute().body()!!.data!!

    private fun reactionsOnServer(messageId: String) =
        api<MessageApi>(token).getReactionGroups(messageId).execute().body()!!.data!!

    /** The count shown on the first reaction under the row's message, null with none shown. */
    private fun reactionCount(chat: ChannelChatFragment, position: Int): String? = runCatching {
        val reactions = rowView(chat, position).findViewById<RecyclerView>(R.id.rvReactions)
        ScreenTestSupport.row(reactions, 0).findViewById<TextView>(R.id.tvCount).text.toString()
    }.getOrNull()

    /** A small PNG picture in the app's cache. */
    private fun picture(): File {
        // The same file name is written again by each call, so each call overwrites the last
        // picture.
        val file = File(ScreenTestSupport.app.cacheDir, "picked.png")
        // A 4×3 RGB image written as PNG, matching the size and type given to the LocalMedia.
        ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    /**
     * renderContent wins when it is set, so texts compares what the row renders; non-text items
     * are left out.
     */
    private fun texts(chat: ChannelChatFragment): List<String?> = chat.dataAdapter.items.filterIsInstance<TextVm>().map {
        if (it.renderContent != null) it.renderContent.toString() else it.content
    }

    /**
     * Gives -1 when no text row has that content.
     */
    private fun position(chat: ChannelChatFragment, text: String) =
        chat.dataAdapter.items.indexOfFirst { (it as? TextVm)?.content == text }

    /** The view of the row at position, laid out. */
    private fun rowView(chat: ChannelChatFragment, position: Int): View {
        val list = chat.recyclerView!!
        // Scrolling first lays the row out, so row() can return a view for it.
        list.scrollToPosition(position)
        return ScreenTestSupport.row(list, position)
    }

    /**
     * idleFor moves the paused main looper's clock on by 20 ms and runs whatever falls due, such
     * as posted work and frames.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Lets the main looper run (its clock too, for frames and posts) until condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // 15 seconds of wall time; each pass also spends 20 ms of looper time and 20 ms of real
        // sleep.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // On timeout, check throws an IllegalStateException naming what was being waited for.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * The counter is shared by every test in the class run, so no number is handed out twice.
         */
        private var phones = 0

        /**
         * Five zero-padded digits after the prefix: the first call gives "1391100001", the second
         * "1391100002".
         */
        private fun nextPhone() = "13911%05d".format(++phones)
    }
}
