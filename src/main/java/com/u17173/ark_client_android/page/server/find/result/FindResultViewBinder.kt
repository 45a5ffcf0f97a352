/*
 * Binds one found server, held as a ServerVm, into a result row: icon or placeholder, title, tag,
 * member count, intro and a joined marker. setData fills every view and then calls updateJoinState
 * with the item's joined flag. The holder is built without a view, so the caller must set rootView
 * and joinStateIcon first, since all lookups go through rootView.
 */
package com.u17173.ark_client_android.page.server.find.result

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.common.ui.image.loadAvatar
import app.core.common.ui.image.loadImage
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.imageview.ServerIconImageView
import com.u17173.ark_data.vm.ServerVm

/**
 * @see FindServerResultActivity
 */
class FindResultViewBinder {

    /**
     * Constructed with no item view, so rootView and joinStateIcon must be assigned before setData
     * or updateJoinState runs, or the lateinit access throws.
     */
    class ViewHolder protected constructor() : BaseViewHolder<ServerVm>(null) {
        lateinit var rootView: View
        public lateinit var joinStateIcon: String

        /**
         * Shows the join icon, loaded from joinStateIcon, only when joined is true. Otherwise it
         * hides the icon with GONE so it takes no space.
         */
        fun updateJoinState(joined: Boolean) {
            if (joined) {
                rootView.findViewById<ImageView>(R.id.ivJoinState).visibility = View.VISIBLE


                with(rootView.findViewById<ImageView>(R.id.ivJoinState)) {
                    loadAvatar(this, joinStateIcon)
                }


            } else {
                rootView.findViewById<ImageView>(R.id.ivJoinState).visibility = View.GONE
            }


        }

        override fun setData(itemData: ServerVm) {
            super.setData(itemData)

            // With no icon URL, the icon and its background get the default color and the server
            // title is drawn on the icon. With a URL, both views load the same image and the drawn
            // title is cleared, so a reused row does not keep an old one.
            if (TextUtils.isEmpty(itemData.icon)) {
                //占位icon
                rootView.findViewById<ServerIconImageView>(R.id.ivIcon).setImageResource(R.color.server_icon_default_color)
                rootView.findViewById<ServerIconImageView>(R.id.ivIcon).setTitle(itemData.title ?: "")
                rootView.findViewById<ImageView>(R.id.ivIconBg).setImageResource(R.color.server_icon_default_color)

            } else {
                with(rootView.findViewById<ServerIconImageView>(R.id.ivIcon)) {
                    loadImage(this, itemData.icon)
                }

                rootView.findViewById<ServerIconImageView>(R.id.ivIcon).setTitle("")

                with(rootView.findViewById<ImageView>(R.id.ivIconBg)) {
                    loadImage(this, itemData.icon)
                }
            }

            rootView.findViewById<TextView>(R.id.tvTitle).text = itemData.title
            rootView.findViewById<TextView>(R.id.tvTag).text = itemData.tagTitle
            // For example, a memberCount of 12 shows as "12人加入".
            rootView.findViewById<TextView>(R.id.tvJoinedCount).text = "${itemData.memberCount}人加入"
            rootView.findViewById<TextView>(R.id.tvInfo).text = itemData.intro

            updateJoinState(itemData.joined)
        }
    }
}
