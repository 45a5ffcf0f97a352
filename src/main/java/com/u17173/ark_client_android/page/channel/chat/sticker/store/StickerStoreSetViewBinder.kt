/*
 * Binds one sticker-set row in the store list: the icon, title and name, plus an add button whose
 * label and color follow hasAdded. The add button hands the set to the callback only when the set
 * has an id and is not yet added, while a tap anywhere else on the row opens the set's info page
 * by id. Partial updates carrying a HasAddedPayload restyle the button, and the row is then
 * rebound in full.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.net.ImageUrls
import app.ui.image.loadImage as loadIcon
import app.navigation.page.StickerStoreInfoRoute
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.StickerSet
import kotlinx.android.synthetic.main.sticker_store_recycle_item_set.view.*

class StickerStoreSetViewBinder(private val setClickCallback: (StickerSet) -> Unit) :
        ItemViewBinder<StickerSet, StickerStoreSetViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: StickerSet) {
        holder.setData(item)
    }

    // Called for item changes with payloads; an empty list means a full rebind. Each
    // HasAddedPayload restyles the button from item.hasAdded, and setData then runs on every call
    // regardless of the payloads.
    override fun onBindViewHolder(holder: ViewHolder, item: StickerSet, payloads: List<Any>) {
        for (payload in payloads) {
            if (payload is HasAddedPayload) {
                holder.updateAddState(item.hasAdded)
            }
        }
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.sticker_store_recycle_item_set, parent, false))
    }

    inner class ViewHolder(private val view: View) : BaseViewHolder<StickerSet>(view) {

        init {
            view.btAddState.setOnClickListener {
                val dataSet = data ?: return@setOnClickListener
                // Sets that are already added, or that have no id, ignore the button, so the
                // callback never receives them.
                if (TextUtils.isEmpty(dataSet.id) || dataSet.hasAdded) return@setOnClickListener
                setClickCallback(dataSet)
            }
            view.setOnClickListener {
                val dataSet = data ?: return@setOnClickListener
                if (TextUtils.isEmpty(dataSet.id)) return@setOnClickListener
                StickerStoreInfoRoute.navigator.navigate(dataSet.id.orEmpty())
            }
        }

        override fun setData(itemData: StickerSet) {
            super.setData(itemData)
            // Requests the icon at 70dp square converted to pixels; a null icon key is handed to
            // buildImageUrl as is.
            view.ivIcon.loadIcon(ImageUrls.buildImageUrl(itemData.icon?.key,
                    ScreenUtil.dp2px(70f), ScreenUtil.dp2px(70f)))
            view.tvTitle.text = itemData.title
            view.ivShow.text = itemData.name
            updateAddState(itemData.hasAdded)
        }

        /**
         * Also called from setData, so the button label and background match hasAdded after every
         * bind.
         */
        fun updateAddState(hasAdded: Boolean) {
            if (hasAdded) {
                view.btAddState.text = "已添加"
                view.btAddState.setBackgroundColor(ResourcesUtil.getColor(R.color.sticker_set_has_added_bg))
            } else {
                view.btAddState.text = "添加"
                view.btAddState.setBackgroundColor(ResourcesUtil.getColor(R.color.blue))
            }
        }
    }

    // Payload marking a change of the set's added state
    class HasAddedPayload
}
