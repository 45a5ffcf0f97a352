/*
 * Shows one sticker set in a row with its icon, its title, and either a pin button or a delete
 * button. pinMode chooses which button shows. It is read in setData, so rows bound before a change
 * keep their old button until they are bound again. Taps are passed to the two callbacks given to
 * the binder.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.manager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.image.loadImage
import app.net.ImageUrls
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.IconVm
import f.f.a.c

class StickerSetViewBinder(
        private val pinnedCallback: (IconVm) -> Unit,
        private val deleteCallback: (IconVm) -> Unit
) : c<IconVm, StickerSetViewBinder.ViewHolder>() {

    var pinMode: Boolean = false

    /**
     * Every bind goes through setData, which also sets the buttons for the current pinMode.
     */
    override fun c(holder: ViewHolder, item: IconVm) {
        holder.setData(item)
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.sticker_store_recycle_item_group_set, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(val view: View) : BaseViewHolder<IconVm>(view) {

        /**
         * Listeners are set once per holder and read data at tap time, so a recycled row reports
         * the item bound last. Before the first bind, a tap calls nothing.
         */
        init {
            view.findViewById<View>(R.id.ivPinned).setOnClickListener {
                data?.let { data ->
                    pinnedCallback(data)
                }
            }

            view.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
                data?.let { data ->
                    deleteCallback(data)
                }
            }
        }

        override fun setData(itemData: IconVm) {
            super.setData(itemData)

            // The icon URL asks for a 30dp square, converted to pixels for this screen.
            view.findViewById<QMUIRadiusImageView>(R.id.ivIcon).loadImage(
                    ImageUrls.buildImageUrl(
                            itemData.key,
                            ScreenUtil.dp2px(30f),
                            ScreenUtil.dp2px(30f)
                    )
            )

            view.findViewById<TextView>(R.id.tvTitle).text = itemData.title

            if (pinMode) {
                view.findViewById<View>(R.id.ivPinned).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.ivPinned).visibility = View.GONE
                view.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
            }
        }
    }
}
