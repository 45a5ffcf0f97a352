/*
 * Binds sticker tiles in a five-column grid for sticker management, where one sentinel tile starts
 * an upload and the others can be checked for selection. Clicking a normal tile flips its
 * checkbox, and the checkbox listener adds or removes the sticker in selectedStickers and reports
 * whether anything is still selected. Binding reads selectMode and selectedStickers, so after
 * changing either, the items must be rebound before the boxes reflect it.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.manager

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.net.ImageUrls
import app.ui.image.loadImage
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.EmojiAndSticker
import kotlinx.android.synthetic.main.channel_chat_sticker_manager_item.view.*

class StickerManagerViewBinder(private val uploadStickerClick: () -> Unit,
                               private val checkStateChange: (Boolean) -> Unit) :
        ItemViewBinder<EmojiAndSticker, StickerManagerViewBinder.ViewHolder>() {

    // Shared by every view holder through the inner class and keyed by the adapter position at
    // check time. It outlives recycled views, which is what lets setData restore each box on
    // rebind. indexOfValue compares by reference, so a lookup matches only the same item instance,
    // not an equal copy.
    val selectedStickers = SparseArray<EmojiAndSticker>()
    // Read only in setData, so toggling it shows or hides the boxes only after the items are
    // rebound.
    var selectMode = false

    override fun onBindViewHolder(holder: ViewHolder, item: EmojiAndSticker) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.channel_chat_sticker_manager_item, parent, false),
                uploadStickerClick, checkStateChange)
    }

    inner class ViewHolder(private val view: View,
                           val uploadStickerClick: () -> Unit,
                           private val onCheckStateChange: (Boolean) -> Unit) : BaseViewHolder<EmojiAndSticker>(view) {

        // Five items per row: screen width minus 15dp side margins and four 8dp gaps
        val itemWidth by lazy {
            ((ScreenUtil.getScreenWidth() - 2 * ScreenUtil.dp2px(15f) - 4 * ScreenUtil.dp2px(8f)) / 5)
        }

        init {
            view.layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
            view.setOnClickListener {
                val itemData = data ?: return@setOnClickListener
                // The sentinel id marks the upload tile, which never shows a checkbox, so its
                // click starts an upload instead of a selection.
                if (itemData.sticker?.id == "add_favorite_sticker_id") {
                    uploadStickerClick()
                } else {
                    // Flipping the box fires the checked listener below, which keeps
                    // selectedStickers in step with the tick.
                    view.cbSticker.isChecked = !view.cbSticker.isChecked
                }
            }
            view.cbSticker.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    data?.let {
                        // Guards against a duplicate entry, because setData sets isChecked on
                        // rebind and that fires this listener for a sticker that is already
                        // selected.
                        if (selectedStickers.indexOfValue(it) < 0) {
                            selectedStickers.put(adapterPosition, it)
                        }
                    }
                } else {
                    val index = data?.let { selectedStickers.indexOfValue(it) } ?: -1
                    if (index >= 0) {
                        selectedStickers.removeAt(index)
                    }
                }
                // Reports true while at least one sticker stays selected and false once the last
                // one is removed; it also runs when a rebind changes the box.
                onCheckStateChange(selectedStickers.size() != 0)
            }
        }

        override fun setData(itemData: EmojiAndSticker) {
            super.setData(itemData)
            if (itemData.sticker?.id == "add_favorite_sticker_id") {
                view.ivSticker.setImageResource(R.drawable.chat_add_favorite_sticker)
                view.cbSticker.visibility = View.INVISIBLE
            } else {
                if (selectMode) {
                    view.cbSticker.visibility = View.VISIBLE
                    // The box shows whether this sticker is in selectedStickers.
                    view.cbSticker.isChecked = selectedStickers.indexOfValue(itemData) >= 0
                } else {
                    view.cbSticker.visibility = View.GONE
                }
                view.ivSticker.loadImage(ImageUrls.buildImageUrl(itemData.sticker?.key,
                        ScreenUtil.dp2px(50f), ScreenUtil.dp2px(50f)))
            }
        }
    }


}
