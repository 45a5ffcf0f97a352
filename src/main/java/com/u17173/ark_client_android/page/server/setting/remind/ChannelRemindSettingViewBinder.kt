/*
 * Binds a ChannelVm to one row of the remind-settings list, showing its title, optional intro and
 * notification checkbox. A checkbox click does not change the model. It passes the bound channel
 * and its row position to the callback from the constructor, which decides the new state.
 */
package com.u17173.ark_client_android.page.server.setting.remind

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.util.DebugLog
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelVm
import f.f.a.c

class ChannelRemindSettingViewBinder(
  private val callback: (channelVm: ChannelVm, position:Int) -> Unit
) : c<ChannelVm, ChannelRemindSettingViewBinder.ViewHolder>() {
  /**
   * Inflates the row without attaching it to the parent and hands the shared callback to each
   * holder.
   */
  override fun k(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
    return ViewHolder(
      inflater.inflate(
        R.layout.server_recycler_item_remind_setting, parent, false
      ), callback
    )
  }

  override fun c(holder: ViewHolder, item: ChannelVm) {
    holder.setData(item)
  }

  //渠道设置
  class ViewHolder(itemView: View, val callback: (channelVm: ChannelVm, position:Int) -> Unit) : BaseViewHolder<ChannelVm>(itemView) {

    override fun setData(itemData: ChannelVm) {
      super.setData(itemData)
      DebugLog.log("ChannelRemindSettingViewBinder","${itemData.title}---${itemData.needNotified.toString()}")
      // The title is shown with a "# " prefix.
      itemView.findViewById<TextView>(R.id.tvChannelName).text =
        "# ${itemData.title}"
      itemView.findViewById<TextView>(R.id.tvChannelIntro).text = itemData.intro
      // The checkbox is always reset from needNotified, so a recycled row shows the bound
      // channel's own state.
      itemView.findViewById<CheckBox>(R.id.cbAllChannel).isChecked = itemData.needNotified
      // An intro that is null or empty hides the view with GONE rather than leaving a blank line.
      itemView.findViewById<TextView>(R.id.tvChannelIntro).visibility =
        if (TextUtils.isEmpty(itemData.intro)) View.GONE else View.VISIBLE

    }

    /**
     * The listener is set once per holder and reads data and layoutPosition when clicked, so a
     * recycled holder reports the item it currently shows.
     */
    init {
      itemView.findViewById<CheckBox>(R.id.cbAllChannel).setOnClickListener {
        // Before the first setData, data is null and the click is ignored.
        data?.also { channelVm->
          callback(channelVm, layoutPosition)
        }
      }
    }
  }
}
