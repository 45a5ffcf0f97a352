/*
 * Lists review status sections as tappable cards, each with an icon, a title, to-do, done and
 * shared counts and a grid of covers, and launches a mini program from the section's link on tap.
 * The list starts empty until setData supplies one; each bind passes the section at that position
 * to the holder.
 */
package com.u17173.ark_client_android.page.user.info.server

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.viewgroup.ReviewStatusSectionsGridLayout
import com.u17173.ark_data.model.ServerUserInfo
import app.net.MiniAppLauncher
import app.ui.image.loadImage
import java.lang.ref.WeakReference

class MinAppLinkAdapter(private val context: Context) :
    RecyclerView.Adapter<MinAppLinkAdapter.ViewHolder>() {

    class ViewHolder(val itemView: View) :
        BaseViewHolder<ServerUserInfo.ReviewStatusSection>(itemView) {
        init {
            // Attached once per holder, it reads the section at click time, so a rebound holder
            // launches the link it now shows, and one with nothing bound ignores the tap.
            itemView.setOnClickListener {
                data?.let {
                    MiniAppLauncher.launchMiniProgram(WeakReference(context), it.minappLink)
                }
            }

            // The nullable lookup with ?.apply skips rounding when the row has no clContent;
            // otherwise its corners get an 8 dp radius converted to pixels.
            itemView.findViewById<QMUIConstraintLayout?>(R.id.clContent)?.apply {
                radius = ScreenUtil.dp2px(8.0f)
            }
        }

        override fun setData(itemData: ServerUserInfo.ReviewStatusSection) {
            super.setData(itemData)
            itemView.findViewById<ImageView>(R.id.ivIcon).loadImage(itemData.sectionIcon)
            itemView.findViewById<TextView>(R.id.tvWantCount).text =
                itemData.toDoCount.toString()
            itemView.findViewById<TextView>(R.id.tvEntryPageLabel).text =
                itemData.sectionTitle
            itemView.findViewById<TextView>(R.id.tvWatchedCount).text =
                itemData.doneCount.toString()
            // The shared to-do count is embedded in a fixed text label.
            itemView.findViewById<TextView>(R.id.tvSameCount).text =
                "与Ta有${itemData.sameToDoCount}个相同标记"
            // toMutableList hands the grid a new mutable copy, not the section's own list.
            itemView.findViewById<ReviewStatusSectionsGridLayout>(R.id.glCovers).setCovers(itemData.reviewCovers.toMutableList())
        }
    }

    private var sections: List<ServerUserInfo.ReviewStatusSection> = emptyList()

    override fun getItemCount() = sections.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(sections[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.server_user_info_recycler_item_min_app_link,
                parent,
                false
            )
        )
    }

    /**
     * Replaces the whole list and rebinds every card; an empty list leaves no cards.
     */
    fun setData(data: List<ServerUserInfo.ReviewStatusSection>) {
        sections = data
        notifyDataSetChanged()
    }
}
