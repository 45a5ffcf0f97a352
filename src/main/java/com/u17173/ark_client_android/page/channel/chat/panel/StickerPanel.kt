/*
 * Shows a keyboard-height input panel that pages through emoji and sticker sets in a ViewPager2,
 * with one tab per set, fed by a StickerViewModel. bindViewModel must run first. It stores the
 * view model, and every allStickers emission rebuilds the adapter and tab mediator. Only the first
 * emission also starts the change observer and the EventBus observers. Bus events that add, remove
 * or reorder sets change the icon list and sticker map in place and then notify the adapter. Those
 * two collections must stay index-aligned with the pages.
 */
package com.u17173.ark_client_android.page.channel.chat.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.sticker.EmojiAndStickerPageAdapter
import com.u17173.ark_client_android.page.channel.chat.sticker.StickerViewModel
import com.u17173.ark_data.model.EmojiAndSticker
import com.u17173.ark_data.vm.IconVm
import app.chat.events.ChatNotice as ChatSignalD
import app.chat.events.ChatTrigger as EmptyEvent
import app.chat.events.StickerSetEvent
import app.chat.events.StickerSetIdEvent
import com.bumptech.glide.Glide as ImageLoader
import app.navigation.page.StickerStoreRoute
import app.net.ImageUrls
import app.chat.input.InputView
import app.bus.EventBus
import com.qmuiteam.qmui.util.QMUIDisplayHelper as ScreenHelper
import kotlinx.android.synthetic.main.channel_chat_include_emotion_selector.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerPanel(context: Context, attributeSet: AttributeSet) :
        FrameLayout(context, attributeSet ), InputView {

    /**
     * Inflating with this panel as root attaches the layout's views to it, so the synthetic
     * references (vpEmojiAndSticker, tbEmojiSet, ivEmojiDelete, stickerStoreView) resolve against
     * them.
     */
    val childView: View = inflate(context, R.layout.channel_chat_include_emotion_selector, this)
    /**
     * Set only by bindViewModel; reading iconVms or running any observer before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stickerViewModel: StickerViewModel
    /**
     * Fetched from the view model on first access and then held; set additions and removals below
     * change this list in place.
     */
    private val iconVms: MutableList<IconVm> by lazy { stickerViewModel.icons }
    /**
     * Null until the first allStickers emission; maps each tab's IconVm to the items shown on its
     * page.
     */
    private var stickerMap : MutableMap<IconVm, List<EmojiAndSticker>>? = null
    private var pageAdapter: EmojiAndStickerPageAdapter? = null
    private var tabMediator: TabLayoutMediator? = null
    override fun getView() = this
    override fun hide() {
        visibility = View.GONE
    }

    override fun show() {
        visibility = View.VISIBLE
    }
    /**
     * A fixed 292 dp, converted to pixels for the screen density; onVisibilityChanged applies it
     * as the layout height.
     */
    override fun getViewHeight(): Int {
        return ScreenHelper.dp2px(context, 292)
    }

    // Keeps the panel at full width and its fixed height whenever its visibility changes
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reassigning layoutParams requests a new layout; with no params yet, the resize is
        // skipped.
        layoutParams?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = getViewHeight()
            layoutParams = it
        }
        // Asks the adapter to refresh its emoji page on every show; before an adapter exists this
        // does nothing.
        if (visibility == View.VISIBLE) {
            refreshPages()
        }
    }

    /**
     * The page callback otherwise stays registered on the ViewPager2; the owner calls this to drop
     * it.
     */
    fun unregisterPageCallback(){
        vpEmojiAndSticker.unregisterOnPageChangeCallback(pageSelectedCallback)
    }
    /**
     * eventsObserved is captured by the observer, so the data and bus observers register once per
     * bind rather than once per emission, while every emission rebuilds pages and tabs from
     * scratch.
     */
    fun bindViewModel(viewModel: StickerViewModel, lifecycleOwner: LifecycleOwner) {
        stickerViewModel = viewModel
        var eventsObserved = false
        stickerViewModel.allStickers.observe(lifecycleOwner, object : Observer<Map<IconVm, List<EmojiAndSticker>>?> {
            override fun onChanged(t: Map<IconVm, List<EmojiAndSticker>>?) {
                 // the view model's map itself, which it caches: sets added here reach later chats and the set manager
                 stickerMap = t as MutableMap<IconVm, List<EmojiAndSticker>>?
                 setupPagesAndTabs(viewModel.recentStickers, lifecycleOwner)
                 if (!eventsObserved) {
                     eventsObserved = true
                     observerData(lifecycleOwner)
                     observeEvents(lifecycleOwner)
                 }
            }
        })
        stickerStoreView.setOnClickListener(StickerStoreClickListener)
    }

    /**
     * Shows the delete button only while the emoji set page is selected; position indexes iconVms,
     * so page order must match that list.
     */
    private val pageSelectedCallback = object: ViewPager2.OnPageChangeCallback(){
        override fun onPageSelected(position: Int) {
            if(iconVms[position].id == "emoji_set_id"){
                ivEmojiDelete.visibility = View.VISIBLE
            }else{
                ivEmojiDelete.visibility = View.GONE
            }
        }
    }
    /**
     * Unregistering before registering keeps the callback from stacking up across rebuilds, and
     * the old mediator is detached so only the new one drives the tabs.
     */
    private fun setupPagesAndTabs(recentEmojis: List<EmojiAndSticker>, lifecycleOwner: LifecycleOwner) {
        stickerMap?.let {
            pageAdapter = EmojiAndStickerPageAdapter(context, it, iconVms, recentEmojis)
            vpEmojiAndSticker.adapter = pageAdapter
            vpEmojiAndSticker.unregisterOnPageChangeCallback(pageSelectedCallback)
            vpEmojiAndSticker.registerOnPageChangeCallback(pageSelectedCallback)
        }
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(tbEmojiSet, vpEmojiAndSticker, object : TabLayoutMediator.TabConfigurationStrategy{
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
              // The two built-in sets use bundled drawables; any other set loads its icon from a
              // URL built from its key.
              when(iconVms[position].id){
                  "emoji_set_id" -> {
                      tab.setIcon(R.drawable.chat_emotion_set)
                  }
                  "favorite_set_id" -> {
                      tab.setIcon(R.drawable.chat_favorite_sticker)
                  }
                  else -> {
                      val url = ImageUrls.buildImageUrl(iconVms[position].key, ScreenUtil.dp2px(30f), ScreenUtil.dp2px(30f))
                      // Glide's submit().get() blocks, so it runs on IO; any load error becomes
                      // null, and the tab then gets the load_failed drawable, set on the main
                      // thread.
                      lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                          val drawable = try {
                              ImageLoader.with(context).asDrawable().load(url).submit().get()
                          } catch (e: Exception) {
                              null
                          }
                          withContext(Dispatchers.Main){
                              if (drawable != null && tab.setIcon(drawable) != null) {
                              } else {
                                  tab.setIcon(R.drawable.load_failed)
                              }
                          }
                      }
                  }
              }
            }
        }).also { it.attach() }
    }

    /**
     * Does nothing until setupPagesAndTabs has created an adapter.
     */
    fun refreshPages() {
        pageAdapter?.let {
            it.refreshEmojiPage()
        }
    }

    /**
     * Reacts only to type 0 changes that carry an item, and only while the favorite set page is
     * showing; then just that page is redrawn.
     */
    private fun observerData(lifecycleOwner: LifecycleOwner) {
        stickerViewModel.stickerChangeEvent.observe(lifecycleOwner, object : Observer<ChangeItemInfo<EmojiAndSticker>> {
            override fun onChanged(changeItemInfo: ChangeItemInfo<EmojiAndSticker>) {
                if (changeItemInfo.type == 0) {
                    if (stickerViewModel.icons[vpEmojiAndSticker.currentItem].id == "favorite_set_id" && (changeItemInfo.data as EmojiAndSticker?) != null) {
                        pageAdapter?.let {
                            it.refreshItem(vpEmojiAndSticker.currentItem)
                        }
                    }
                }
            }
        })
    }

    /**
     * Holds no state, so one instance serves every panel; a click opens the sticker store route.
     */
    object StickerStoreClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            StickerStoreRoute.navigate()
        }

    }

    /**
     * Registers four bus observers, all removed when lifecycleOwner is destroyed.
     */
    private fun observeEvents(lifecycleOwner: LifecycleOwner) {
        EventBus.get(StickerSetEvent::class.java).observe(lifecycleOwner, object : Observer<StickerSetEvent> {
            override fun onChanged(event: StickerSetEvent) {
                val stickerSet = event.stickerSet
                // When the set has no icon, the key and format are null.
                val iconVm = IconVm(
                        stickerSet.id,
                        2,
                        false,
                        stickerSet.icon?.key,
                        stickerSet.name,
                        stickerSet.title,
                        stickerSet.icon?.format,
                        stickerSet.isAnimated)
                // The new set goes in at index 2, both here and in the map. The adapter then hears
                // of that single insertion, and the view model recomputes positions. For example,
                // tabs [X, Y, A] become [X, Y, New, A].
                iconVms.add(2, iconVm)
                // A set with no sticker list gets an empty page; each sticker is wrapped with a
                // null first argument.
                stickerMap?.put(iconVm, (stickerSet.stickers?.map {
                   EmojiAndSticker(null, it)
                }?.toMutableList() ?: ArrayList<EmojiAndSticker>()))
                  pageAdapter?.notifyItemInserted(2)
                    stickerViewModel.refreshIconPositions()
            }
        })

        EventBus.get(StickerSetIdEvent::class.java).observe(lifecycleOwner, object : Observer<StickerSetIdEvent> {
            override fun onChanged(event: StickerSetIdEvent) {

                // Removes only the first matching entry. The break also ends the loop right after
                // removeAt changes the list. With no match, nothing changes.
                for ((index, iconVm) in iconVms.withIndex()) {
                    if (iconVm.id == event.stickerSetId) {
                        iconVms.removeAt(index)
                        stickerMap?.remove(iconVm)
                        pageAdapter?.notifyItemRemoved(index)
                        stickerViewModel.refreshIconPositions()
                        break
                    }
                }
            }
        })

        EventBus.get(ChatSignalD::class.java).observe(lifecycleOwner, object : Observer<ChatSignalD> {
            override fun onChanged(signalD: ChatSignalD) {
                // Any ChatNotice redraws the current page if it is the favorite set.
                if (iconVms[vpEmojiAndSticker.currentItem].id == "favorite_set_id") {
                    pageAdapter?.let {
                        it.refreshItem(vpEmojiAndSticker.currentItem)
                    }
                }
            }
        })

        EventBus.get(EmptyEvent::class.java).observe(lifecycleOwner, object : Observer<EmptyEvent> {
            override fun onChanged(value: EmptyEvent) {
                        val icons = stickerViewModel.icons
                        // Sorts icons by postion ascending, then redraws every page. The attached
                        // TabLayoutMediator rebuilds the tabs when the adapter reports the change.
                        if (icons.size > 1) {
                           icons.sortWith(PositionComparator())
                        }
                pageAdapter?.let {
                            it.notifyDataSetChanged()

                    }
            }
        })
    }

    class PositionComparator : Comparator<IconVm> {
        override fun compare(o1: IconVm, o2: IconVm): Int {
            // compareValues orders null before any non-null value.
            return compareValues(o1.postion, o2.postion)
        }

    }
}
