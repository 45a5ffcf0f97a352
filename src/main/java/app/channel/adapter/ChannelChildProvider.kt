package app.channel.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.net.ChannelIcons
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelVm

/**
 * A channel's row in the server's channel list (item type 2): icon and title by its privacy and whether the user may
 * enter it, the unread count; a tap hands the channel to channelItemClick, a long press to channelItemOnLongClick.
 */
class ChannelChildProvider(
    private val channelItemClick: (ChannelVm) -> Unit,
    private val channelItemOnLongClick: (ChannelVm) -> Unit
) : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 2

    override val layoutId: Int
        get() = R.layout.server_recycle_item_channel

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val channel = item as? ChannelVm ?: return
        val title = helper.getView<TextView>(R.id.tvChannelTitle)
        title.text = channel.title
        title.setTextColor(ChannelIcons.getTextColor(channel.`private`, channel.canVisited))
        helper.getView<ImageView>(R.id.ivChannelIcon).setImageDrawable(ChannelIcons.getIcon(channel.`private`, channel.canVisited))
        val unread = channel.unread?.normalUnreadCount ?: 0
        helper.getView<TextView>(R.id.tvUnreadCount).apply {
            visibility = if (unread > 0) View.VISIBLE else View.GONE
            text = if (unread > 99) "99+" else unread.toString()
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        (data as? ChannelVm)?.let(channelItemClick)
    }

    override fun onLongClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int): Boolean {
        (data as? ChannelVm)?.let(channelItemOnLongClick)
        return true
    }
}
