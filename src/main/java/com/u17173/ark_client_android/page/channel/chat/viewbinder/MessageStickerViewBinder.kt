/*
 * Renders sticker messages: the binder inflates the shared message row with the sticker layout
 * placed in its ViewStub. The ViewHolder sizes the sticker view from the item's stored width and
 * height, then loads the image built from its key. Partial binds carry payloads that update only
 * send state, reactions or highlight, and an empty payload list triggers a full setData. A long
 * press on the sticker records the item's position and is then routed to the whole row.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.ui.image.loadImage
import app.message.rule.MessageViewHolderShowRule
import app.net.ImageSizeCalculator
import app.net.ImageUrls
import com.drakeet.multitype.ItemViewBinder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.StickerVm

open class MessageStickerViewBinder(val messageViewHolderShowRule:MessageViewHolderShowRule) :
    ItemViewBinder<StickerVm, MessageStickerViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: StickerVm) {
        holder.setData(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: StickerVm, payloads: List<Any>) {
        (adapter as?MultipleSelectAdapter)?.let {
            holder.selectMode = it.selectMode
            holder.selectedMessages = it.selectedArray
        }
        if (payloads.isEmpty()){
            onBindViewHolder(holder, item)
        }else{
            // Payloads are handled in order; types not listed below are ignored.
            payloads.forEach {
                when (it) {
                    is Int -> holder.updateMessageState(it)
                    is BaseMessageViewHolder.ReservedPlaceholder -> holder.bindReactions(item.reactions, item.id)
                    is BaseMessageViewHolder.ReservedPlaceholderAlt -> holder.showHighlight(item.highlight)
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return inflater.inflate(R.layout.message_item, parent, false).also {
            // The stub's layout must be set before the stub is inflated, which is why it is set
            // right after inflating the row.
            it.findViewById<ViewStub>(R.id.vsMessage).layoutResource = R.layout.message_item_sticker
        }.let {
            ViewHolder(it, messageViewHolderShowRule)
        }
    }

    class ViewHolder(private var view: View,  messageViewHolderShowRule:MessageViewHolderShowRule) : BaseMessageViewHolder<StickerVm>(view, messageViewHolderShowRule) {

        init {

            containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivSticker)?.setOnLongClickListener {
                // adapterPosition can be RecyclerView.NO_POSITION (-1) while a layout update is
                // pending, and that value is stored as is.
                data?.pos = this.adapterPosition
                // hand the long press on to the whole message item
                view.performLongClick()
            }
        }

        override fun setData(itemData: StickerVm) {
            super.setData(itemData)
            // Unlike image messages there is no fallback for zero dimensions; the stored width and
            // height are always passed to fitSize.
            val (width, height) = ImageSizeCalculator.fitSize(
                itemData.width,
                itemData.height
            )
            val layoutParams = containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivSticker)?.layoutParams
            layoutParams?.width = width
            layoutParams?.height = height
            containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivSticker)?.run {
                this.layoutParams = layoutParams
            }
            containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivSticker)?.run {
               // The url is rebuilt from the item's key on every full bind.
               loadImage(ImageUrls.buildImageUrl(itemData.key, 0, 0))
            }

        }

    }
}
