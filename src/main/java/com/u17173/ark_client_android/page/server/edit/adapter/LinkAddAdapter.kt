/*
 * Keeps an editable list of server links for a RecyclerView. Each row shows a link's title and
 * URL, and tapping the row opens a dialog to edit them. Callers fill the list with setData, then
 * add, reorder and remove links through addLink, moveItem and removeItem, which also notify the
 * view. getLinkList returns the same list the adapter draws from. Edits made in a row's dialog are
 * written straight into the shared Server.Link object, so they show up in that list without any
 * adapter call.
 */
package com.u17173.ark_client_android.page.server.edit.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.LinkAddDialog
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Server
import java.util.Collections

class LinkAddAdapter(private val context: Context) : RecyclerView.Adapter<LinkAddAdapter.ViewHolder>() {
    /**
     * Backing list for every row; positions here match adapter positions one to one.
     */
    private val links = ArrayList<Server.Link>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.server_recycler_item_link_input_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return links.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(links[position])
    }

    /**
     * Replaces the contents rather than the reference, so a list returned earlier by getLinkList
     * still tracks the adapter. No change notification is sent here.
     */
    fun setData(links: List<Server.Link>) {
        this.links.clear()
        this.links.addAll(links)
    }

    fun addLink(link: Server.Link) {
        this.links.add(link)
        // After the add, the new item sits at the last index: a list of 3 grows to 4, and position
        // 3 is reported as inserted.
        notifyItemInserted(links.size - 1)
    }

    /**
     * Returns the backing list itself, not a copy, so it reflects later adds, moves, removals and
     * dialog edits.
     */
    fun getLinkList(): ArrayList<Server.Link> {
        return links
    }

    fun moveItem(fromPos: Int, toPos: Int) {
        // Swaps the two entries; for example, fromPos 1 and toPos 2 turn [A, B, C] into [A, C, B].
        Collections.swap(links, fromPos, toPos)
        notifyItemMoved(fromPos, toPos)
    }

    fun removeItem(pos: Int) {
        links.removeAt(pos)
        notifyItemRemoved(pos)
    }

    class ViewHolder(itemView: View) : BaseViewHolder<Server.Link>(itemView) {
        private val rootView = itemView
        /**
         * On confirm, writes the new title and URL into the bound link in place and redraws the
         * row. Nothing happens if no link is bound yet.
         */
        private val linkEditDialog: LinkAddDialog = LinkAddDialog(context) { title, url ->
            data?.let {
                it.title = title
                it.url = url

                bindLink(title, url)
            }
        }

        init {
            // Prefills the dialog with the bound link's current values before showing it.
            itemView.setOnClickListener {
                data?.let {
                    linkEditDialog.setTitleAndUrl(it.title, it.url)
                    linkEditDialog.show()
                }
            }
        }

        override fun setData(itemData: Server.Link) {
            super.setData(itemData)
            bindLink(itemData.title, itemData.url)
        }

        private fun bindLink(title: String, url: String) {
            rootView.findViewById<TextView>(R.id.tvLinkTitle).text = title
            // An empty URL gives the row the gray, unselected look with dim text and clears the
            // URL text. A filled URL gives it the black, selected look with primary text.
            if (TextUtils.isEmpty(url)) {
                //如果被内容为空，提示输入
                rootView.findViewById<View>(R.id.linkLabelBg).setBackgroundResource(R.drawable.server_link_gray_2_radius)
                rootView.findViewById<TextView>(R.id.tvLinkUrl).text = ""
                rootView.findViewById<TextView>(R.id.tvLinkTitle).isSelected = false
                rootView.findViewById<TextView>(R.id.tvLinkTitle).setTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
                rootView.findViewById<TextView>(R.id.tvLinkUrl).setTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
            } else {
                rootView.findViewById<TextView>(R.id.tvLinkUrl).text = url
                rootView.findViewById<View>(R.id.linkLabelBg).setBackgroundResource(R.drawable.server_link_black_2_radius)
                rootView.findViewById<TextView>(R.id.tvLinkTitle).isSelected = true
                rootView.findViewById<TextView>(R.id.tvLinkTitle).setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
                rootView.findViewById<TextView>(R.id.tvLinkUrl).setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
            }
        }
    }
}
