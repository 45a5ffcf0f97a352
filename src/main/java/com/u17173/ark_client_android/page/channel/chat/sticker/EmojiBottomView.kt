/*
 * Bottom emoji and sticker panel: a horizontal strip of set icons controls which grid is shown,
 * the seven-column emoji grid or the five-column sticker grid, and what it holds. bindViewModel
 * wires everything by observing four view model streams. The icon-to-items map builds all three
 * lists, the selected icon switches and fills a grid, and sticker changes update the favorite
 * grid. Tapping a set tab calls the view model, while tapping an emoji or sticker posts an event
 * through a.a.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemDecoration
import com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji.EmojiViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji.StickerSetViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji.StickerViewBinder
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.EmojiAndSticker
import com.u17173.ark_data.vm.IconVm
import f.l.a.a
import kotlinx.android.synthetic.main.channel_chat_include_emotion_selector.*
import kotlinx.android.synthetic.main.channel_chat_include_emotion_selector.view.*
import shared.module.base.util.ToastUtils
import app.chat.events.EmojiHolder as EmojiSelectedEvent
import app.chat.events.StickerHolder as StickerSelectedEvent

/**
 * 底部表情面板
 */
class EmojiBottomView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    /**
     * Set in bindViewModel; the set tab click handler reads it, so bindViewModel must run before
     * the strip is set up.
     */
    private lateinit var stickerViewModel: StickerViewModel

    /**
     * Maps each set icon to its items; null until the first map arrives.
     */
    private var emojiMap: Map<IconVm, List<EmojiAndSticker>>? = null
    /**
     * Computed once, on first read in setupStickerSetList; later values of emojiMap do not change
     * this list.
     */
    private val iconVms: List<IconVm>? by lazy { emojiMap?.keys?.toList() }

    private val emojiAdapter by lazy { MultiTypeAdapter() }
    private val stickerAdapter by lazy { MultiTypeAdapter() }
    private val stickerSetAdapter by lazy { MultiTypeAdapter() }
    /**
     * With this as root, inflate attaches the layout and returns this view, so rootView and the
     * synthetic lookups reach the same children.
     */
    private val rootView: View = inflate(context, R.layout.channel_chat_include_emotion_selector, this)

    val view: View
        get() = rootView

    fun setupEmojiList() {
        rootView.rvEmoji.layoutManager = GridLayoutManager(context, 7)
        rootView.rvEmoji.adapter = emojiAdapter
        emojiAdapter.register(EmojiAndSticker::class.java, EmojiViewBinder(EmojiClickHandler()))
    }

    /**
     * 监听ViewMode中的表情数据
     */
    fun bindViewModel(stickerViewModel: StickerViewModel, lifecycleOwner: LifecycleOwner) {
        this.stickerViewModel = stickerViewModel

        // Every new map reruns all three setup methods, which replace the layout managers,
        // adapters and binder registrations each time.
        stickerViewModel.getIconStickerMap().observe(lifecycleOwner, object : Observer<Map<IconVm, List<EmojiAndSticker>>> {
            override fun onChanged(map: Map<IconVm, List<EmojiAndSticker>>?) {
                emojiMap = map
                setupEmojiList()
                setupStickerList()
                setupStickerSetList()
            }
        })

        // The selected icon decides the panel type, redraws its own tab at postion and fills the
        // matching grid from emojiMap.
        stickerViewModel.getSelectedIcon().observe(lifecycleOwner, object : Observer<IconVm> {
            override fun onChanged(it: IconVm) {
                setEmojiPanelVisible(it.emoji)
                stickerSetAdapter.notifyItemChanged(it.postion)
                if (it.emoji) showEmojisFor(it) else showStickersFor(it)
            }
        })

        stickerViewModel.getUnselectedIcon().observe(lifecycleOwner, object : Observer<IconVm> {
            override fun onChanged(it: IconVm?) {
                // A null icon refreshes the first tab.
                stickerSetAdapter.notifyItemChanged(it?.postion ?: 0)
            }
        })

        stickerViewModel.getStickerChange().observe(lifecycleOwner, object : Observer<ChangeItemInfo<EmojiAndSticker>> {
            override fun onChanged(it: ChangeItemInfo<EmojiAndSticker>) {
                // Only type 0 changes are handled, and only while the favorite set is selected;
                // the new item is then inserted at adapter position 1, leaving position 0
                // untouched.
                if (it.type == 0) {
                    val value = stickerViewModel.getSelectedIcon().value
                    if (value?.id == "favorite_set_id") {
                        stickerAdapter.notifyItemInserted(1)
                    }
                }
            }
        })
    }

    /**
     * true shows the emoji grid and hides the sticker grid, and false does the reverse, so only
     * one grid is visible at a time.
     */
    fun setEmojiPanelVisible(visible: Boolean) {
        if (visible) {
            rvEmoji.visibility = View.VISIBLE
            rvSticker.visibility = View.GONE
        } else {
            rvEmoji.visibility = View.GONE
            rvSticker.visibility = View.VISIBLE
        }
    }

    fun setupStickerList() {

        rootView.rvSticker.layoutManager = GridLayoutManager(context, 5)
        rootView.rvSticker.adapter = stickerAdapter
        stickerAdapter.register(EmojiAndSticker::class.java, StickerViewBinder(StickerClickHandler()))
    }

    fun showEmojisFor(iconVm: IconVm) {
        // Looks up the items by IconVm key; a missing key or a null map leaves the adapter
        // unchanged.
        emojiMap?.toMap()?.get(iconVm)?.let {
            emojiAdapter.items = it
            emojiAdapter.notifyDataSetChanged()
        }
    }

    fun showStickersFor(iconVm: IconVm) {
        emojiMap?.toMap()?.get(iconVm)?.let {
            stickerAdapter.items = it
            stickerAdapter.notifyDataSetChanged()
        }
    }

    fun setupStickerSetList() {
        rootView.rvEmojiSet.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Keeps repeated setup calls from stacking spacing; the decoration is horizontal, with 8
        // dp at both ends and 20 dp between tabs.
        if (rootView.rvEmojiSet.itemDecorationCount == 0) {
            rootView.rvEmojiSet.addItemDecoration(CommonItemDecoration(8, 20))
        }
        // A tab tap hands its IconVm to stickerViewModel.selectIcon.
        stickerSetAdapter.register(IconVm::class.java, StickerSetViewBinder { iconVm ->
            stickerViewModel.selectIcon(iconVm)
        })
        // Without a map the strip is empty.
        stickerSetAdapter.items = iconVms ?: emptyList()
        rootView.rvEmojiSet.adapter = stickerSetAdapter
    }

    /**
     * Posts a tapped emoji as an EmojiSelectedEvent through a.a.
     */
    class EmojiClickHandler : (Emoji) -> Unit {
        override fun invoke(emoji: Emoji) {
            postEmojiSelected(emoji)
        }

        private fun postEmojiSelected(emoji: Emoji) {
            a.a(EmojiSelectedEvent::class.java).post(EmojiSelectedEvent(emoji))
        }
    }

    class StickerClickHandler : (EmojiAndSticker) -> Unit {
        override fun invoke(emojiAndSticker: EmojiAndSticker) {
            handleStickerClick(emojiAndSticker)
        }

        private fun handleStickerClick(emojiAndSticker: EmojiAndSticker) {
            emojiAndSticker.sticker?.let {
                // The special add-favorite entry only shows a toast; any other sticker is posted
                // as a StickerSelectedEvent, and items without a sticker are ignored.
                if (it.id == "add_favorite_sticker_id") {
                    ToastUtils.show("表情管理正在开发中")
                } else {
                    emojiAndSticker.sticker?.let { sticker ->
                        a.a(StickerSelectedEvent::class.java).post(StickerSelectedEvent(sticker))
                    }
                }
            }
        }
    }
}
