/*
 * Binds Sticker items to list rows: k inflates the sticker_set_recycle_item_info layout into a
 * ViewHolder, and c passes each Sticker to that holder, which loads the sticker image at a 75dp
 * square size and shows the sticker's description as the title.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.net.ImageUrls
import app.ui.image.loadImage
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Sticker
import f.f.a.c
import kotlinx.android.synthetic.main.sticker_set_recycle_item_info.view.*

class StickerSetInfoViewBinder : c<Sticker, StickerSetInfoViewBinder.ViewHolder>() {

    class ViewHolder(val view: View) : BaseViewHolder<Sticker>(view) {

        override fun setData(itemData: Sticker) {
            // The image URL is built from the sticker key with a 75dp width and height converted
            // to pixels, so the requested size follows screen density.
            view.ivIcon.loadImage(ImageUrls.buildImageUrl(itemData.key, ScreenUtil.dp2px(75f), ScreenUtil.dp2px(75f)))
            view.tvTitle.text = itemData.description
        }
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.sticker_set_recycle_item_info, parent, false)
        return ViewHolder(view)
    }

    override fun c(holder: ViewHolder, item: Sticker) {
        holder.setData(item)
    }
}
