/*
 * Renders a video chat message in a multi-type list. The holder works on a shared message layout
 * whose stub is pointed at the video layout, and it fills in a preview thumbnail. It shows either
 * an upload spinner or a play icon, depending on message state, and sends taps to the video page.
 * A full bind copies select-mode state from a MultipleSelectAdapter before calling setData, while
 * payload binds change only the state, the reactions or the highlight. Loaded preview bitmaps are
 * cached on the VideoVm, so a rebind of the same item skips the download.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.VideoVm
import app.message.rule.MessageViewHolderShowRule
import app.navigation.page.ChannelVideoRoute
import app.net.ImageSizeCalculator
import com.bumptech.glide.Glide as ImageLoader

class MessageVideoViewBinder(private val messageViewHolderShowRule: MessageViewHolderShowRule) :
    ItemViewBinder<VideoVm, MessageVideoViewBinder.ViewHolder>() {

    /**
     * The stub's layoutResource is set before the holder is constructed, because a ViewStub uses
     * that value only when it is inflated, and a later assignment would not change the already
     * inflated view.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.message_item, parent, false)
        val vsMessage: ViewStub = view.findViewById(R.id.vsMessage)
        vsMessage.layoutResource = R.layout.message_item_video
        return ViewHolder(view, messageViewHolderShowRule)
    }

    class ViewHolder(view: View, messageViewHolderShowRule: MessageViewHolderShowRule) :
        BaseMessageViewHolder<VideoVm>(view, messageViewHolderShowRule) {

        /**
         * Keeps the item root so that long presses on the thumbnail can be forwarded to it.
         */
        private val rootView4: View = view

        init {
            inflatedMessageView?.findViewById<QMUIRadiusImageView>(R.id.ivImage)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(it: View) {
                    val d = data
                    // Navigation happens only when state is 1 and the video URL, file name and
                    // preview URL are all non-empty; in every other case the tap does nothing.
                    if (d != null && d.state == 1) {
                        if (!TextUtils.isEmpty(d.videoUrl) && !TextUtils.isEmpty(d.filename) && !TextUtils.isEmpty(d.previewUrl)) {
                            ChannelVideoRoute.navigate(d.videoUrl!!, d.previewUrl!!, d.filename!!)
                        }
                    }
                }
            })

            inflatedMessageView?.findViewById<QMUIRadiusImageView>(R.id.ivImage)?.setOnLongClickListener(object :
                View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // Stores the current adapter position on the item before the long press is
                    // forwarded to the root view, so whatever handles the root's long click can
                    // tell which row it came from.
                    data?.pos = adapterPosition
                    return rootView4.performLongClick()
                }
            })
        }

        override fun updateMessageState(messageState: Int) {
            super.updateMessageState(messageState)
            // state 0: the video is still uploading
            if (messageState == 0) {
                (inflatedMessageView as? FrameLayout)?.let {
                    // The safe cast makes the foreground change a no-op when the inflated view is
                    // not a FrameLayout.
                    it.foreground = ResourcesUtil.getDrawable(R.drawable.message_image_loading_bg)
                }
                inflatedMessageView?.findViewById<ProgressBar>(R.id.pbUpload)?.visibility = View.VISIBLE
                inflatedMessageView?.findViewById<ImageView>(R.id.ivPlay)?.visibility = View.GONE
            } else {
                (inflatedMessageView as? FrameLayout)?.let {
                    // Any state other than 0 is treated as settled, so the neutral rounded
                    // foreground replaces the loading one, the spinner hides and the play icon
                    // shows.
                    it.foreground = ResourcesUtil.getDrawable(R.drawable.base_translate_radius_4)
                }
                inflatedMessageView?.findViewById<ProgressBar>(R.id.pbUpload)?.visibility = View.GONE
                inflatedMessageView?.findViewById<ImageView>(R.id.ivPlay)?.visibility = View.VISIBLE
            }
        }

        /**
         * Sizes ivImage to the width and height that ImageSizeCalculator.fitSize returns for the
         * bitmap's dimensions, then shows the bitmap; a null bitmap leaves the view unchanged.
         */
        private fun setPreviewBitmap(bitmap: Bitmap?) {
            if (bitmap != null) {
                val ivImage: QMUIRadiusImageView? = inflatedMessageView?.findViewById(R.id.ivImage)
                val layoutParams: ViewGroup.LayoutParams? = ivImage?.layoutParams
                val size: Pair<Int, Int> = ImageSizeCalculator.fitSize(bitmap.width, bitmap.height)
                val width: Int = size.first
                val height: Int = size.second
                layoutParams?.width = width
                layoutParams?.height = height
                ivImage?.layoutParams = layoutParams

                ivImage?.setImageBitmap(bitmap)
            }
        }

        override fun setData(itemData: VideoVm) {
            super.setData(itemData)

            // A bitmap cached on the item is applied directly; without one, the image is first
            // reset to the default colour, so a recycled holder does not show the previous row's
            // preview while loading.
            if (itemData.bitmap != null) {
                setPreviewBitmap(itemData.bitmap)
            } else {
                inflatedMessageView?.findViewById<QMUIRadiusImageView>(R.id.ivImage)
                    ?.setImageResource(R.color.base_default_image_bg_color)
                ImageLoader.with(context)
                    .asBitmap()
                    .load(itemData.previewUrl)
                    .placeholder(R.color.base_default_image_bg_color)
                    .error(R.color.base_default_image_bg_color)
                    .into(object : SimpleTarget<Bitmap>() {

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The bitmap is cached on the item even if this holder has been
                            // rebound, so the next bind of that item reuses it. It is drawn only
                            // when the holder still holds the very same item, because recycling
                            // may have attached it to a different message.
                            itemData.bitmap = resource
                            if (data === itemData) {
                                setPreviewBitmap(resource)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Select mode and the selected set are copied only when the adapter is a
     * MultipleSelectAdapter; with any other adapter the holder keeps whatever values it had.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: VideoVm) {
        (adapter as? MultipleSelectAdapter)?.let {
            holder.selectMode = it.selectMode
            holder.selectedMessages = it.selectedArray
        }
        holder.setData(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VideoVm, payloads: List<Any>) {
        // An empty payload list means a full rebind. Otherwise each payload is applied on its own:
        // payloads [1] result only in updateMessageState(1), and payload types not listed here are
        // ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            payloads.forEach {
                if (it is Int) {
                    holder.updateMessageState(it)
                } else if (it is BaseMessageViewHolder.ReservedPlaceholder) {
                    holder.bindReactions(item.reactions, item.id)
                } else if (it is BaseMessageViewHolder.ReservedPlaceholderAlt) {
                    holder.showHighlight(item.highlight)
                }
            }
        }
    }
}
