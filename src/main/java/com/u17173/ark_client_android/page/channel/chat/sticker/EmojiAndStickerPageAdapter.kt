/*
 * Pages the chat emoji and sticker panel: one page per IconVm, each filled with that icon's list
 * from emojiStickerMap. The icon's emoji flag picks the page type. Emoji pages show a seven-column
 * grid of all emojis above a recent-emoji grid. Sticker pages show a five-column grid. Every emoji
 * page's recent grid uses the one outer MultiTypeAdapter, so refreshEmojiPage can redraw those
 * grids without rebinding pages. Emoji taps post an EmojiHolder through a.b. A sticker tap either
 * opens a sticker manager screen or posts a StickerHolder.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.events.EmojiHolder
import app.chat.events.StickerHolder
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji.EmojiViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji.StickerViewBinder
import com.u17173.ark_data.model.EmojiAndSticker
import com.u17173.ark_data.vm.IconVm
import f.m.a.a
import kotlinx.android.synthetic.main.chat_panel_recycler_item_emoji.view.*
import kotlinx.android.synthetic.main.chat_panel_recycler_item_sticker.view.*

class EmojiAndStickerPageAdapter(
    private val context: Context,
    private val emojiStickerMap: Map<IconVm, List<EmojiAndSticker>>,
    private val iconVms: List<IconVm>,
    private val recentEmojis: List<EmojiAndSticker>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 最近使用表情
    private val adapter by lazy {
        // Every EmojiViewHolder makes this instance the adapter of its rvRecentEmoji, so the
        // recent grids on all emoji pages draw from one items list.
        MultiTypeAdapter().apply {
            register(
                EmojiAndSticker::class.java,
                EmojiViewBinder { emoji ->
                    a.b(EmojiHolder::class.java).post(EmojiHolder(emoji))
                }
            )
        }
    }

    //更新单个item数据
    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    //刷新表情页数据
    fun refreshEmojiPage() {
        // Only the first icon is checked: with icons [emoji, sticker] the recent grid is notified,
        // with [sticker, emoji] or an empty list nothing happens. Items are not reassigned, so the
        // grid redraws whatever its items list holds now.
        val emojiPage = iconVms.firstOrNull()
        if (emojiPage?.emoji == true) {
            adapter.notifyDataSetChanged()
        }
    }

    // One page per icon, in the order of iconVms.
    override fun getItemCount() = iconVms.size

    override fun getItemViewType(position: Int): Int {
        // 0 means emoji page and 1 sticker page; onCreateViewHolder builds an EmojiViewHolder for
        // 0 and a StickerViewHolder for any other value.
        return if (iconVms[position].emoji) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmojiViewHolder) {
            // If the map has no entry for this icon, setData is skipped and the holder keeps the
            // list it showed before.
            emojiStickerMap[iconVms[position]]?.let { holder.setData(it) }
        }
        if (holder is StickerViewHolder) {
            emojiStickerMap[iconVms[position]]?.let { holder.setData(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.chat_panel_recycler_item_emoji, parent, false)

            // The holder gets this adapter's recentEmojis list itself, the same list
            // refreshEmojiPage relies on.
            return EmojiViewHolder(view, recentEmojis)
        } else {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.chat_panel_recycler_item_sticker, parent, false)
            return StickerViewHolder(view)
        }
    }

    inner class EmojiViewHolder(
        view: View,
        private val recentEmojis: List<EmojiAndSticker>
    ) : BaseViewHolder<List<EmojiAndSticker>>(view) {

        // 所有表情列表
        private val adapter by lazy {
            // This holder's own adapter for the full emoji grid; it is kept apart from the shared
            // outer one.
            MultiTypeAdapter().apply {
                register(
                    EmojiAndSticker::class.java,
                    EmojiViewBinder { emoji ->
                        a.b(EmojiHolder::class.java).post(EmojiHolder(emoji))
                    }
                )
            }
        }

        init {
            itemView.rvAllEmoji.layoutManager = GridLayoutManager(context, 7)
            itemView.rvAllEmoji.adapter = adapter
            itemView.rvRecentEmoji.layoutManager = GridLayoutManager(context, 7)
            // The outer class is named explicitly because the holder's own adapter property hides
            // the outer one.
            itemView.rvRecentEmoji.adapter = this@EmojiAndStickerPageAdapter.adapter
        }

        override fun setData(itemData: List<EmojiAndSticker>) {
            super.setData(itemData)
            adapter.items = itemData
            adapter.notifyDataSetChanged()
            // With no recent emojis, the heading and the grid are both hidden. Otherwise the
            // shared adapter gets recentEmojis again on every bind.
            if (recentEmojis.isEmpty()) {
                itemView.tvRecentEmoji.visibility = View.GONE
                itemView.rvRecentEmoji.visibility = View.GONE
            } else {
                itemView.tvRecentEmoji.visibility = View.VISIBLE
                itemView.rvRecentEmoji.visibility = View.VISIBLE
                this@EmojiAndStickerPageAdapter.adapter.items = recentEmojis
                this@EmojiAndStickerPageAdapter.adapter.notifyDataSetChanged()
            }
        }
    }

    class StickerViewHolder(val rootView: View) :
        BaseViewHolder<List<EmojiAndSticker>>(rootView) {

        private val adapter by lazy {
            MultiTypeAdapter().apply {
                register(
                    EmojiAndSticker::class.java,
                    StickerViewBinder { item ->
                        val sticker = item.sticker
                        // This id marks the add-favorite tile, which opens a sticker manager
                        // instead of sending a sticker.
                        if (sticker?.id == "add_favorite_sticker_id") {
                            val currentDestination = rootView.findNavController().currentDestination
                            // From chatFragment the channel sticker manager opens; from any other
                            // destination, or when there is none, the private-chat route is taken.
                            if (currentDestination != null && currentDestination.id == R.id.chatFragment) {
                                rootView.findNavController().navigate(R.id.channelStickerManagerFragment)
                            } else {
                                rootView.findNavController()
                                    .navigate(R.id.stickerManagerFromPrivateChatFragment)
                            }

                        } else {
                            // bus发送事件  发送表情事件
                            if (sticker != null) {
                                // A tile with a null sticker does nothing.
                                a.b(StickerHolder::class.java).post(StickerHolder(sticker))
                            }
                        }
                    }
                )
            }
        }

        override fun setData(itemData: List<EmojiAndSticker>) {
            super.setData(itemData)
            adapter.items = itemData
            adapter.notifyDataSetChanged()
        }

        init {
            itemView.rvSticker.adapter = this.adapter
            itemView.rvSticker.layoutManager = GridLayoutManager(context, 5)
            itemView.rvSticker.addItemDecoration(GridSpacingItemDecoration(5, 8, 8))
        }
    }
}
