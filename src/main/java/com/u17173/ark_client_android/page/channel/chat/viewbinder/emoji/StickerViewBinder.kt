/*
 * Shows one EmojiAndSticker entry as a sticker image in a square cell sized so that five fit
 * across the screen. Clicks pass the whole entry to the callback. The override k inflates the
 * sticker item layout and gives the callback to a new ViewHolder. The override c hands each item
 * to that holder's setData.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.image.loadImage
import app.net.ImageUrls
import app.net.PlatformConfigs
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.EmojiAndSticker
import f.f.a.c

class StickerViewBinder(
    private val onStickerClick: (EmojiAndSticker) -> Unit
) : c<EmojiAndSticker, StickerViewBinder.ViewHolder>() {

    override fun c(holder: ViewHolder, item: EmojiAndSticker) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.channel_chat_sticker_item, parent, false)
        return ViewHolder(view, onStickerClick)
    }

    class ViewHolder(
        private val rootView: View,
        callback: (EmojiAndSticker) -> Unit
    ) :
        BaseViewHolder<EmojiAndSticker>(rootView) {

        // Five stickers per row, between 15dp side paddings and 8dp gaps.
        private val iconSize: Int by lazy {
            // For a 1080px screen at 3px per dp: (1080 - 90 - 96) / 5 = 178px, with integer
            // division dropping the remainder.
            val screenWidth = ScreenUtil.getScreenWidth()
            (screenWidth - ScreenUtil.dp2px(15f) * 2 - ScreenUtil.dp2px(8f) * 4) / 5
        }

        init {
            rootView.findViewById<ImageView>(R.id.ivSticker).apply {
                // The lazy size is first read here, once per holder. These new
                // ViewGroup.LayoutParams replace the params the layout gave the image.
                layoutParams = ViewGroup.LayoutParams(iconSize, iconSize)
            }
            rootView.setOnClickListener {
                data?.let {
                    callback(it)
                }
            }
        }

        override fun setData(itemData: EmojiAndSticker) {
            super.setData(itemData)

            val sticker = itemData.sticker

            // The add-favorite entry uses a built-in icon. Every other entry loads the CDN base
            // URL joined to the sticker key, with the slim suffix appended.
            if (sticker?.id == "add_favorite_sticker_id") {
                rootView.findViewById<ImageView>(R.id.ivSticker)
                    .setImageResource(R.drawable.chat_add_favorite_sticker)
            } else {
                rootView.findViewById<ImageView>(R.id.ivSticker).loadImage(
                    ImageUrls.appendSlimSuffix("${PlatformConfigs.cdnUrl.url}${sticker?.key}")
                )
            }
        }
    }
}
