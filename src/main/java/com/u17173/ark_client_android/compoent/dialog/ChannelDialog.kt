/*
 * Shows a bottom dialog that lists channels under group headings, with a title that carries the
 * channel count. setData can run before or after the dialog is shown. It stores the count and
 * hands the groups to the one lazily built adapter. onCreate sizes the window, attaches that same
 * adapter to the list and sets the title from the stored count. The adapter tags each node as a
 * group (type 1) or a channel (type 2), and the provider with the matching type binds that row.
 */
package com.u17173.ark_client_android.compoent.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm

class ChannelDialog(context: Context) : Dialog(context) {
    /**
     * Count shown in the title; it stays 0 if setData is never called.
     */
    var channelTotal = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.server_channel_dialog)
        setupWindow()
        initRecyclerView()

        // The title is first set here from channelTotal; setData updates it once the view
        // exists.
        findViewById<TextView>(R.id.tvTitle).text = "群内频道${channelTotal}"
    }

    fun setupWindow() {
        // The attributes are read, changed and assigned back so the window applies them: full
        // width and a fixed height of 390dp converted to pixels.
        window?.attributes = window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ScreenUtil.dp2px(390f)
        }
        window?.setBackgroundDrawableResource(R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog)
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvChannel).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The qualified call is needed because inside apply a bare getAdapter would resolve to
            // the RecyclerView's own adapter getter.
            adapter = this@ChannelDialog.getAdapter()
        }
    }

    fun setData(channelGroupVms: List<ChannelGroupVm>, channelTotal: Int) {
        this.channelTotal = channelTotal
        // peekDecorView is null until the content view exists, so before onCreate this update is
        // skipped.
        window?.peekDecorView()?.findViewById<TextView>(R.id.tvTitle)?.text = "群内频道${channelTotal}"
        getAdapter().setList(channelGroupVms)
        getAdapter().notifyDataSetChanged()
    }

    class ChannelGroupAdapter: BaseNodeAdapter(null) {
        init {
            addFullSpanNodeProvider(ChannelGroupItemProvider())
            addNodeProvider(ChannelItemProvider())
        }

        /**
         * These numbers must match the providers' itemViewType values; any node that is not a
         * ChannelGroupVm is bound as a channel row.
         */
        override fun getItemType(data: List<BaseNode>, position: Int): Int {
            return when(data[position]) {
                is ChannelGroupVm -> 1
                else -> 2
            }
        }

    }

    class ChannelGroupItemProvider : BaseNodeProvider() {
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val channelGroupVm = item as? ChannelGroupVm

            if (channelGroupVm != null) {
                helper.itemView.findViewById<TextView>(R.id.tvChannelGroupTitle).text = channelGroupVm.title
            }
        }

        override val itemViewType: Int
            get() = 1

        override val layoutId: Int
            get() = R.layout.server_recycle_item_channel_group
    }

    class ChannelItemProvider : BaseNodeProvider() {
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val channelVm = item as? ChannelVm

            if (channelVm != null) {
                helper.itemView.findViewById<TextView>(R.id.tvChannelTitle).text = channelVm.title
                // Subscribed channels get the subscribe icon, all others the normal one.
                helper.itemView.findViewById<ImageView>(R.id.ivChannelIcon).setImageResource(if (channelVm.subscribed) R.drawable.ic_channel_subscribe_icon else R.drawable.channel_normal_icon)
            }
        }

        override val itemViewType: Int
            get() = 2

        override val layoutId: Int
            get() = R.layout.server_recycle_item_channel_dialog_child
    }

    val adapterLazy = lazy { ChannelGroupAdapter() }
    fun getAdapter(): ChannelGroupAdapter = adapterLazy.value

}
