/*
 * Renders each ChannelVm in a multitype list as a title and an icon whose look depends on the
 * channel's private and canVisited flags, and passes taps on a row to the callback given to the
 * binder. onCreateViewHolder inflates the row and hands the callback to the ViewHolder, which
 * installs one click listener. onBindViewHolder then pushes each item into that holder through
 * setData.
 */
package com.u17173.ark_client_android.page.channel.mention.channel.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drakeet.multitype.ItemViewBinder
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelVm

import app.net.ChannelIcons
import app.util.ToastUtils

import kotlinx.android.synthetic.main.channel_recycle_item_mention_channle.view.*

/**
 * (channel) 提及频道项目 ViewBinder
 *
 */
class MentionChannelViewBinder(val callback: (ChannelVm) -> Unit) : ItemViewBinder<ChannelVm, MentionChannelViewBinder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: ChannelVm) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.channel_recycle_item_mention_channle, parent, false)
        return ViewHolder(view, callback)
    }

    class ViewHolder(private val view: View, callback: (ChannelVm) -> Unit) : BaseViewHolder<ChannelVm>(view) {
        init {
            view.setOnClickListener {
                // The listener reads the holder's data when the click happens instead of keeping
                // an item, so a recycled row acts on the item last bound to it, and it does
                // nothing while data is null.
                data?.also {
                    // A channel the user cannot visit only shows a toast, and the callback is
                    // never invoked for it.
                    if (!it.canVisited) {
                        // 拒绝访问
                        ToastUtils.showRes(R.string.channel_private_deny_any)
                        return@setOnClickListener
                    }
                    callback.invoke(it)
                }
            }
        }

        override fun setData(itemData: ChannelVm) {
            super.setData(itemData)
            view.tvChannelTitle.setTextColor(ChannelIcons.getTextColor(itemData.`private`, itemData.canVisited))
            view.tvChannelTitle.setTextColor(ChannelIcons.getTextColor(itemData.`private`, itemData.canVisited))
            // When getIcon returns null, the background the view already had is left unchanged.
            ChannelIcons.getIcon(itemData.`private`, itemData.canVisited)?.let {
                view.ivChannelIcon.background = it
            }
            view.tvChannelTitle.text = itemData.title
        }
    }
}
