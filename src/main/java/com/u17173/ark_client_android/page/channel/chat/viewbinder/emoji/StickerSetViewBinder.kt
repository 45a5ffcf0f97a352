/*
 * Draws one sticker-set tab icon from an IconVm and marks the selected tab with a background. The
 * outer class only groups the ViewHolder. Each setData call sets both the icon and the background
 * in every branch, so a reused row does not keep the look of the set it showed before.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder.emoji

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import app.shared.lib.ui.image.loadImage
import app.net.ImageUrls
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.IconVm

class StickerSetViewBinder {

    class ViewHolder(private val rootView: View) : BaseViewHolder<IconVm>(rootView) {

        override fun setData(itemData: IconVm) {
            super.setData(itemData)

            // The emoji set and the favorite set use built-in icons; other sets load theirs by key.
            when (itemData.id) {
                "emoji_set_id" -> {
                    rootView.findViewById<ImageView>(R.id.ivStickerSet)
                        .setImageResource(R.drawable.chat_emotion_set)
                }
                "favorite_set_id" -> {
                    rootView.findViewById<ImageView>(R.id.ivStickerSet)
                        .setImageResource(R.drawable.chat_favorite_sticker)
                }
                else -> {
                    // Any id other than the two fixed ones builds an image URL from the set's key,
                    // asking for a 30dp square converted to pixels.
                    rootView.findViewById<ImageView>(R.id.ivStickerSet)
                        .loadImage(
                            ImageUrls.buildImageUrl(
                                itemData.key,
                                ScreenUtil.dp2px(30f),
                                ScreenUtil.dp2px(30f)
                            )
                        )
                }
            }

            // Selected sets get the base_white color resource behind them, and the rest get a
            // transparent background.
            if (itemData.selected) {
                rootView.setBackgroundResource(R.color.base_white)
            } else {
                rootView.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
