package app.channel.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelGroupVm

/**
 * A channel group's row in the server's channel list (item type 1): its title and the arrow; a tap folds or unfolds
 * its channels, and the arrow turns with it (the adapter reads the Boolean payload).
 */
class ChannelGroupProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.server_recycle_item_channel_group

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val group = item as? ChannelGroupVm ?: return
        helper.getView<TextView>(R.id.tvChannelGroupTitle).text = group.title
        helper.getView<View>(R.id.iv_expand).rotation = if (group.isExpanded) 0f else -90f
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val group = data as? ChannelGroupVm ?: return
        (getAdapter() as? BaseNodeAdapter)?.expandOrCollapse(position, true, true, !group.isExpanded)
    }
}
