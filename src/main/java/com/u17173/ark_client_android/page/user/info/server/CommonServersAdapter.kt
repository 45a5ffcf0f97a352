/*
 * Shows a fixed list of common servers, handed in at construction, as icons in a RecyclerView, and
 * opens a server's info page when its icon is tapped. onCreateViewHolder inflates each row,
 * onBindViewHolder passes the server at that position to the holder, and the holder draws the icon
 * and handles the tap.
 */
package com.u17173.ark_client_android.page.user.info.server

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.imageview.ServerIconImageView
import com.u17173.ark_data.model.CommonServer
import app.ui.image.loadTitleImage
import app.navigation.page.ServerInfoRouter

class CommonServersAdapter(
    private val context: Context,
    private val servers: List<CommonServer>
) : RecyclerView.Adapter<CommonServersAdapter.ViewHolder>() {

    class ViewHolder(val itemView: View) : BaseViewHolder<CommonServer>(itemView) {

        /**
         * The listener is attached once per holder but reads data only when tapped, so a recycled
         * holder opens the server it currently shows; with nothing bound, data is null and the tap
         * does nothing.
         */
        init {
            itemView.findViewById<ServerIconImageView>(R.id.ivServerIcon)
                .setOnClickListener {
                    data?.let { server -> ServerInfoRouter.openServerInfo(server.id, false, "") }
                }
        }

        override fun setData(itemData: CommonServer) {
            super.setData(itemData)
            // A null title is drawn as an empty string.
            itemView.findViewById<ServerIconImageView>(R.id.ivServerIcon)
                .loadTitleImage(itemData.icon, itemData.title ?: "")
        }
    }

    override fun getItemCount() = servers.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(servers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.server_user_info_recycler_item_common_server,
                    parent,
                    false
                )
        )
    }
}
