/*
 * Binds ServerVm items into rows of a recommended-server list, showing icon, cover, title, tag,
 * member count, intro and two flags. A full bind goes through the holder's setData, while a
 * partial rebind with Boolean payloads changes only the join marker and moves the shown count by
 * one. The holder reads the binder's currentServerId, set through updateCurrentServerId, to decide
 * whether the guess-join flag shows. Clicking a row hands its bound ServerVm to the callback given
 * to the binder.
 */
package com.u17173.ark_client_android.page.server.discover.viewbinder

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.drawable.CurveDrawable
import app.ui.image.loadImage
import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.imageview.ServerIconImageView
import com.u17173.ark_data.vm.ServerVm
import f.f.a.c

/**
 * 推荐服务器列表项的绑定视图。
 */
class RecommendServerViewBinder(private val itemViewCallback: (ServerVm) -> Unit) :
    c<ServerVm, RecommendServerViewBinder.ViewHolder>() {

    // 当前服务器 id。
    private var currentServerId: String = ""

    /**
     * Full bind: every field is set by the holder's setData.
     */
    override fun c(holder: ViewHolder, item: ServerVm) {
        holder.setData(item)
    }

    override fun d(holder: ViewHolder, item: ServerVm, payloads: List<Any>) {
        super.d(holder, item, payloads)

        // With no payloads the row is fully rebound; otherwise each Boolean payload is taken as
        // the new joined state, and payloads of other types are skipped.
        if (payloads.isEmpty()) {
            c(holder, item)
        } else {
            for (any in payloads) {
                if (any is Boolean) {
                    holder.updateJoinState(any)

                    if (any) {
                        // The count comes from item.memberCount, not from the text on screen, so
                        // repeated payloads don't add up: memberCount 10 shows 11 for true and 9
                        // for false, and memberCount 0 with false stays at 0.
                        holder.updateMemberCount(item.memberCount + 1)
                    } else {
                        holder.updateMemberCount(Math.max(item.memberCount - 1, 0))
                    }
                }
            }
        }
    }

    override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // With attachToRoot false, parent only supplies layout params and the view is not added to
        // it here.
        val view = inflater.inflate(R.layout.server_discover_recycle_item_recommend, parent, false)
        return ViewHolder(view, itemViewCallback)
    }

    /**
     * Only stores the id; rows already bound keep their guess-join flag until setData runs for
     * them again.
     */
    fun updateCurrentServerId(serverId: String) {
        currentServerId = serverId
    }

    /**
     * Inner, so setData can read the binder's currentServerId.
     */
    inner class ViewHolder(view: View, val itemViewCallback: (ServerVm) -> Unit) :
        BaseViewHolder<ServerVm>(view) {

        // 第二个参数使用默认值。
        private val iconBackground: CurveDrawable by lazy {
            // First read in init, so each holder builds its own white, filled drawable 48dp in
            // size.
            CurveDrawable(
                Color.WHITE,
                size = ScreenUtil.dp2px(48f),
                fill = true
            )
        }

        init {
            // When getData() gives null, the labelled return drops the click and the callback is
            // not called.
            view.setOnClickListener { itemViewCallback(getData() ?: return@setOnClickListener) }

            view.findViewById<View>(R.id.iconBgView)
                .background = iconBackground
        }

        /**
         * GONE rather than INVISIBLE, so the hidden marker takes no space in the layout.
         */
        fun updateJoinState(joined: Boolean) {
            if (joined) {
                itemView.findViewById<ImageView>(R.id.ivJoinState).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivJoinState).visibility = View.GONE
            }
        }

        /**
         * 更新加入人数。
         *
         * @param memberCount 加入人数。
         */
        fun updateMemberCount(memberCount: Int) {
            // Same "N人加入" format as setData, so partial and full binds show matching text.
            itemView.findViewById<TextView>(R.id.tvJoinedCount).text = "${memberCount}人加入"
        }

        override fun setData(itemData: ServerVm) {
            super.setData(itemData)

            // The flag shows only on the row whose id equals currentServerId.
            itemView.findViewById<View>(R.id.guessJoinFlagView)
                .visibility = if (itemData.id == currentServerId) View.VISIBLE else View.GONE

            itemView.findViewById<View>(R.id.discoverOfficialJoinFlagView)
                .visibility = if (itemData.isOfficial) View.VISIBLE else View.GONE

            // icon 处理。
            if (TextUtils.isEmpty(itemData.icon)) {
                // Without an icon URL, both image views fall back to the default colour and the
                // title is drawn on the icon (empty if title is null); with a URL, the title is
                // cleared so it doesn't sit over the image, and the same image also fills the
                // background view.
                itemView.findViewById<ServerIconImageView>(R.id.ivIcon)
                    .setImageResource(R.color.server_icon_default_color)
                itemView.findViewById<ServerIconImageView>(R.id.ivIcon)
                    .setTitle(itemData.title ?: "")
                itemView.findViewById<ImageView>(R.id.ivIconBg)
                    .setImageResource(R.color.server_icon_default_color)
            } else {
                itemView.findViewById<ServerIconImageView>(R.id.ivIcon)
                    .loadImage(itemData.icon)
                itemView.findViewById<ServerIconImageView>(R.id.ivIcon)
                    .setTitle("")
                itemView.findViewById<ImageView>(R.id.ivIconBg)
                    .loadImage(itemData.icon)
            }

            // cover 处理。
            if (!TextUtils.isEmpty(itemData.cover)) {
                // Runs after the icon branch, so when a cover is set it replaces the icon in
                // ivIconBg.
                itemView.findViewById<ImageView>(R.id.ivIconBg)
                    .loadImage(itemData.cover)
            }

            // 标题。
            itemView.findViewById<TextView>(R.id.tvTitle).text = itemData.title

            // 标签。
            itemView.findViewById<TextView>(R.id.tvTag).text = itemData.tagTitle

            // 加入人数。
            itemView.findViewById<TextView>(R.id.tvJoinedCount).text = "${itemData.memberCount}人加入"

            // 描述。
            itemView.findViewById<TextView>(R.id.tvInfo).text = itemData.intro

            // 加入状态。
            updateJoinState(itemData.joined)
        }
    }
}
