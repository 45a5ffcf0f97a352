/*
 * Renders image chat messages in a multitype list: the binder inflates the shared message row with
 * the image layout placed in its ViewStub, and its ViewHolder sizes and loads the picture. A full
 * bind (no payloads) runs setData, which sizes the view either from the stored dimensions or from
 * the decoded bitmap. Partial binds only refresh send state, reactions or highlight. Both loading
 * paths keep the decoded Bitmap on the bound ImageVm, but only while the holder still shows that
 * same item, and taps and long presses act only when the item's state equals 1.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.chat.events.PicMessageEvent
import com.bumptech.glide.Glide as ImageLoader
import app.ui.image.loadImage
import app.message.rule.MessageViewHolderShowRule
import app.net.ImageSizeCalculator
import app.util.DebugLog
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.ImageVm
import f.m.a.a

open class MessageImageViewBinder(val messageViewHolderShowRule:MessageViewHolderShowRule) :
    ItemViewBinder<ImageVm, MessageImageViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: ImageVm) {
        holder.setData(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ImageVm, payloads: List<Any>) {
        (adapter as? MultipleSelectAdapter)?.let {
            holder.selectMode = it.selectMode
            holder.selectedMessages = it.selectedArray
        }
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // Several payloads can arrive in one bind and are applied in order; payload types not
            // matched below are ignored.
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
            // ViewStub only accepts a layoutResource before it is inflated, so the image layout is
            // chosen here, before the holder is built.
            it.findViewById<ViewStub>(R.id.vsMessage).layoutResource =
                R.layout.message_item_image
        }.let {
            ViewHolder(it, messageViewHolderShowRule)
        }
    }

    class ViewHolder(view: View, messageViewHolderShowRule:MessageViewHolderShowRule) : BaseMessageViewHolder<ImageVm>(view, messageViewHolderShowRule) {

        init {
            containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivImage)?.setOnClickListener {
                // Nothing happens unless an item is bound and its state is 1; a blank url stops
                // the tap.
                data?.takeIf { it.state == 1 }?.run run2@{
                    if (TextUtils.isEmpty(url)) return@run2
                    // A blank filename is replaced with a fixed literal, so the event never
                    // carries an empty name.
                    if (TextUtils.isEmpty(filename)) filename = "临时文件"
                    a.b(PicMessageEvent::class.java)
                        .post(PicMessageEvent(id,url,filename ?: ""))

                }
            }
            // When no item is bound or its state isn't 1, the listener still returns true and
            // consumes the long press.
            containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivImage)?.setOnLongClickListener { v ->

                data?.takeIf { it.state == 1 }?.let {
                    onMessageLongClick(v, it)
                } ?: true
            }

        }

        override fun updateMessageState(messageState: Int) {
            super.updateMessageState(messageState)
            // Only 0 shows the loading foreground and the upload spinner; every other value
            // restores the normal foreground and hides the spinner. The foreground is set only if
            // containerView is a FrameLayout.
            if (messageState == 0) {
                (containerView as? FrameLayout)?.foreground =
                    ResourcesUtil.getDrawable(R.drawable.message_image_loading_bg)
                containerView?.findViewById<ProgressBar>(R.id.pbUpload)?.visibility = View.VISIBLE
            } else {
                (containerView as? FrameLayout)?.foreground =
                    ResourcesUtil.getDrawable(R.drawable.base_translate_radius_4)
                containerView?.findViewById<ProgressBar>(R.id.pbUpload)?.visibility = View.GONE
            }

        }

        /**
         * Used when the item has no stored size: the view is resized only once the bitmap has been
         * decoded.
         */
        fun loadImage(item: ImageVm, layoutParams: ViewGroup.LayoutParams?) =
            ImageLoader.with(context)
                .asBitmap()
                .load(item.url)
                .placeholder(R.color.base_default_image_bg_color)
                .error(R.color.base_default_image_bg_color)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Holders are recycled, so a load that finishes after the holder was
                        // rebound to another item must not touch the view or the new item.
                        if (data !== item) return
                        // The decoded bitmap's own width and height are fitted, so the final size
                        // is known only at this point.
                        val (width, height) = ImageSizeCalculator.fitSize(
                            resource.width,
                            resource.height
                        )
                        layoutParams?.width = width
                        layoutParams?.height = height
                        containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivImage)?.run {
                            this.layoutParams = layoutParams
                        }
                        data?.bitmap = resource
                        containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivImage)?.run {
                            setImageBitmap(resource)
                        }
                    }
                })

        /**
         * Sizes the view up front from the stored width and height, so the row does not change
         * size when the picture arrives.
         */
        fun loadResizedImage(item: ImageVm, layoutParams: ViewGroup.LayoutParams?) {
            val (width, height) = ImageSizeCalculator.fitSize(item.width, item.height)
            layoutParams?.width = width
            layoutParams?.height = height
            containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivImage)?.run {
                this.layoutParams = layoutParams
            }
            containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivImage)?.run {
                // Urls containing "http" get "?imageslim" appended; other urls are used unchanged.
                // The view's own loadImage call and the request below use the same url.
                loadImage(
                        if (item.url.contains("http")) item.url + "?imageslim" else item.url
                    )
            }
            ImageLoader.with(context).asBitmap().load(
                if (item.url.contains("http")) item.url + "?imageslim" else item.url
            ).placeholder(R.color.base_default_image_bg_color)
                .error(R.color.base_default_image_bg_color)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // This request only stores the bitmap on the item, and only if the holder
                        // still shows the same ImageVm.
                        if (data === item) data?.bitmap = resource
                    }
                })
        }

        override fun setData(itemData: ImageVm) {
            super.setData(itemData)
            val layoutParams = containerView?.findViewById<QMUIRadiusImageView2>(R.id.ivImage)?.layoutParams
            // If either stored dimension is 0, for example width 0 and height 300, the size can't
            // be derived ahead of time and loadImage measures the decoded bitmap instead.
            if (itemData.width == 0 || itemData.height == 0) {
                loadImage(itemData, layoutParams)
            } else {
                loadResizedImage(itemData, layoutParams)
            }
            DebugLog.debug("MessageImageViewBinder", itemData.validateText)
            // TextUtils.isEmpty treats null as empty, so a missing validateText hides the label.
            if (TextUtils.isEmpty(itemData.validateText)) {
                containerView?.findViewById<TextView>(R.id.tvValidate)?.run {
                    visibility = View.GONE
                }
            } else {
                containerView?.findViewById<TextView>(R.id.tvValidate)?.run {
                    visibility = View.VISIBLE
                }
                containerView?.findViewById<TextView>(R.id.tvValidate)?.run {
                    text = itemData.validateText
                }
            }

        }
    }
}
