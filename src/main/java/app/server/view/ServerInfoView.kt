/*
 * Binds the header of a server page: the name, the official flag, the mini-app entry and a
 * vertical channel list whose adapter the caller supplies. bindServer records the server id that
 * the remind-settings click reads later, so that click opens the settings of whichever server was
 * bound last.
 */
package app.server.view

import android.content.Context
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.page.RemindSettingsRouter
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.server.adpter.ServerChannelExpandAdapter
import com.u17173.ark_data.model.MinAppLink
import com.u17173.ark_data.vm.ServerVm

class ServerInfoView(private val context: Context, val view: View) {

    private var serverId: String = ""
    // 官方图标
    private val officialSpan: ImageSpan? by lazy {
        ResourcesUtil.getDrawable(R.drawable.server_official_join_sign)?.run {
            setBounds(0, 0, ScreenUtil.dp2px(16f), ScreenUtil.dp2px(16f))
            ImageSpan(this, ImageSpan.ALIGN_CENTER)
        }
    }

    /**
     * Each call installs a new vertical layout manager along with the given adapter.
     */
    fun bindChannelAdapter(serverChannelAdapter: ServerChannelExpandAdapter) {
        view.findViewById<RecyclerView>(R.id.rvChannel).apply {
            adapter = serverChannelAdapter
            val linearLayoutManager =
                LinearLayoutManager(this@ServerInfoView.context, LinearLayoutManager.VERTICAL, false)
            this.layoutManager = linearLayoutManager
        }
    }

    fun bindServer(serverVm: ServerVm) {
        serverId = serverVm.id ?: ""
        view.findViewById<TextView>(R.id.tvServerName).text = serverVm.title

        view.findViewById<ImageView>(R.id.ivOfficialFlag).visibility =
                if (serverVm.isOfficial) View.VISIBLE else View.GONE
    }

    fun bindRemindSettingClick() {
        view.findViewById<TextView>(R.id.tvTurnToChannelRemindSetting).setOnClickListener {
            RemindSettingsRouter.openServerRemindSettings(serverId)
        }
    }

    /**
     * A null link hides the entry; otherwise the entry is shown with the link's title.
     */
    fun bindMinApp(link: MinAppLink?) {
        if (link != null) {
            view.findViewById<TextView>(R.id.tvMinApp).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvMinApp).text = link.title
        } else {
            view.findViewById<TextView>(R.id.tvMinApp).visibility = View.GONE
        }
    }

}
