/*
 * Shows a message's reactions as a seven-column grid inside the parent message view. The init
 * block wires one MultiTypeAdapter into rvReactions once per holder, with a single
 * MessageReactionChildViewBinder registered for ReactionVm. bindReactions then replaces the item
 * list, passes the message id and reaction position to that shared binder, and refreshes.
 */
package app.channel.chat.user.viewholder

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.syvonia.scaffold.base.BaseChildViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.child.MessageReactionChildViewBinder
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.ReactionVm

class ReactionViewHolder(private val view: View, parent: BaseMessageViewHolder<*>) : BaseChildViewHolder<List<ReactionVm>>(view, parent) {

    /**
     * Both lazy values are first read in init, so they are in fact created during construction.
     */
    private val adapter by lazy { MultiTypeAdapter() }
    private val binder by lazy { MessageReactionChildViewBinder() }

    init {
        view.findViewById<RecyclerView>(R.id.rvReactions).apply {
            layoutManager = GridLayoutManager(view.context, 7)
            this@ReactionViewHolder.adapter.register(ReactionVm::class.java, binder)
            // Span count 7 matches the GridLayoutManager so the 2 dp spacing lines up with the
            // columns.
            addItemDecoration(GridSpacingItemDecoration(7, ScreenUtil.dp2px(2f), false))
            adapter = this@ReactionViewHolder.adapter
        }
    }

    fun bindReactions(childData: List<ReactionVm>, reactionPosition: Int?, messageId: String?) {
        super.setChildData(childData)

        // An empty list hides the grid and returns early, so the adapter keeps its previous items
        // until the next non-empty bind.
        if (childData.isEmpty()) {
            view.findViewById<RecyclerView>(R.id.rvReactions).visibility = View.GONE
            return
        }

        view.findViewById<RecyclerView>(R.id.rvReactions).visibility = View.VISIBLE

        adapter.items = childData
        binder.setMessageId(messageId)
        binder.setReactionPosition(reactionPosition)
        // A full refresh is needed because the binder's message id and position affect every cell,
        // not just changed items.
        adapter.notifyDataSetChanged()
    }
}
