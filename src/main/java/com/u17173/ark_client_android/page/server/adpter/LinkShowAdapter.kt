/*
 * Shows a server's links as RecyclerView rows, each with a title, URL, favicon and a background
 * filled with the link's domain color. Tapping a row opens its URL through WebRoute. setData
 * replaces the whole list. onBindViewHolder hands each Link to its holder, which stores it through
 * the base class so that the click listener can read it back later.
 */
package com.u17173.ark_client_android.page.server.adpter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.image.ImageLoader
import app.navigation.page.WebRoute
import com.syvonia.scaffold.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Server

class LinkShowAdapter(
    private val context: Context
) : RecyclerView.Adapter<LinkShowAdapter.ViewHolder>() {

    /**
     * The adapter owns this list: setData copies the caller's elements into it, so the caller's
     * list object is not kept.
     */
    private val links = mutableListOf<Server.Link>()

    /**
     * 服务器设置链接页
     */
    class ViewHolder(itemView: View) : BaseViewHolder<Server.Link>(itemView) {

        private val linkBg: QMUIRadiusImageView = itemView.findViewById(R.id.ivLinkBg)

        init {
            // One listener is registered per holder, and it reads whichever item was bound last
            // through getData, so rebinding needs no new listener. Rows whose url is null or empty
            // do nothing on click.
            itemView.setOnClickListener {
                val data = getData()
                if (data != null && !TextUtils.isEmpty(data.url)) {
                    WebRoute.navigate(data.url!!)
                }
            }
        }

        override fun setData(itemData: Server.Link) {
            // Storing the item in the base class is what lets the click listener above find it.
            super.setData(itemData)

            with(itemView) {
                findViewById<TextView>(R.id.tvLinkTitle).text = itemData.title
                findViewById<TextView>(R.id.tvLinkUrl).text = itemData.url

                ImageLoader.b(this@ViewHolder.context).t(itemData.favicon?.url)
                        .S(R.drawable.server_invite_share_link)
                        .i(R.drawable.server_invite_share_link)
                        .r0(findViewById<QMUIRadiusImageView>(R.id.ivIcon))
            }

            // Black stays as the fallback when domainColoring is null or is a string
            // Color.parseColor rejects; in both cases the exception is caught and ignored.
            var coloringInt = Color.BLACK
            try {
                coloringInt = Color.parseColor(itemData.favicon?.domainColoring)
            } catch (e: Exception) {
            }

            val colorDrawable = ColorDrawable(coloringInt)
            ImageLoader.b(context).loadDrawable(colorDrawable)
                    .i(R.color.black)
                    .r0(linkBg)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.server_recycler_item_link_show_layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(links[position])
    }

    override fun getItemCount(): Int = links.size

    /**
     * Replaces every row and redraws the whole list, with no diffing.
     */
    fun setData(links: List<Server.Link>) {
        this.links.clear()
        this.links.addAll(links)
        notifyDataSetChanged()
    }
}
