/*
 * Fills a server card from a ServerVm and wires up its taps. setupRecyclers attaches the lazily
 * created role and link adapters to their lists. bindServer stores the ServerVm and pushes its
 * fields and lists into the views, and bindClickListeners installs the handlers. The stored
 * serverVm is shared state: every click handler, including the one inside the role adapter, reads
 * it when tapped, so it acts on the last bound server and does nothing before the first bind.
 * Because the adapters are lazy and created once per card, bindServer may feed them before or
 * after setupRecyclers.
 */
package app.server.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.drawable.CurveDrawable
import app.ui.image.loadTitleImage
import app.navigation.page.ChannelMemberInfoRouter
import app.imagepreview.ImagePreviewer
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemTopDecoration
import com.u17173.ark_client_android.compoent.imageview.ServerIconImageView
import com.u17173.ark_client_android.page.server.adpter.LinkShowAdapter
import com.u17173.ark_client_android.page.server.adpter.ServerRolePreviewAdapter
import com.u17173.ark_data.vm.ServerVm
import java.lang.ref.WeakReference

class ServerCardView(private val context: Context, val view: View) {

    /**
     * Tapping in the role preview opens the member list of the currently stored server, the same
     * target as the member entry in bindClickListeners.
     */
    private val roleAdapter by lazy {
        ServerRolePreviewAdapter(context) {
            serverVm?.run {
                ChannelMemberInfoRouter.openChannelMemberInfo(
                    this.id ?: "",
                    this.memberCount,
                    this.serverAdministrator
                )
            }
        }
    }
    // 连接适配器
    private val linkAdapter by lazy {
        LinkShowAdapter(context)
    }

    private var serverVm: ServerVm? = null

    private val helper by lazy { ImagePreviewer() }

    fun setupRecyclers() {
        // The curved white drawable becomes the background of the icon container, with its sizes
        // converted from dp so they scale with screen density.
        val curveDrawable =
            CurveDrawable(Color.WHITE, ScreenUtil.dp2px(1f).toFloat(), ScreenUtil.dp2px(60f), true)
        view.findViewById<View>(R.id.serverIconBg).background = curveDrawable

        // init role list
        view.findViewById<RecyclerView>(R.id.rvRoles).apply {
            adapter = roleAdapter
            layoutManager =
                LinearLayoutManager(this@ServerCardView.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(CommonItemTopDecoration(0, 15), 0)
        }
        // init link list
        view.findViewById<RecyclerView>(R.id.rvLinks).apply {
            adapter = linkAdapter
            layoutManager =
                LinearLayoutManager(this@ServerCardView.context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(CommonItemTopDecoration(13, 13, 1))
        }

    }
    fun bindServer(serverVm: ServerVm) {
        this.serverVm = serverVm

        // With no role previews the list is hidden rather than left empty; otherwise it is made
        // visible again, because a card rebound after an empty server may still be GONE.
        if (serverVm.rolesPreview.isEmpty()) {
            view.findViewById<ViewGroup>(R.id.rvRoles).visibility = View.GONE
        } else {
            view.findViewById<ViewGroup>(R.id.rvRoles).visibility = View.VISIBLE
            roleAdapter.setData(serverVm.rolesPreview)
            // Reset the horizontal list to its start so a rebind does not keep the previous
            // server's scroll offset.
            view.findViewById<RecyclerView>(R.id.rvRoles).scrollToPosition(0)
        }
        view.findViewById<ServerIconImageView>(R.id.ivServerIcon).loadTitleImage(
            serverVm.icon,
            serverVm.title
        )

        view.findViewById<TextView>(R.id.tvServerName).text = serverVm.title

        view.findViewById<TextView>(R.id.tvServerTag).text = serverVm.tagTitle

        view.findViewById<TextView>(R.id.tvServerOfficialJoin).visibility =
            if (serverVm.isOfficial) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvServerOfficialJoin).text = serverVm.officialLabel

        view.findViewById<TextView>(R.id.tvServerIntro).text = serverVm.intro

        // For example, memberCount 12 and defaultRoleName "成员" give "12位成员".
        view.findViewById<TextView>(R.id.tvServerMemberCount).text =
            "${serverVm.memberCount}位${serverVm.defaultRoleName}"

        // 设置link
        linkAdapter.setData(serverVm.links)
    }

    fun bindClickListeners() {
        view.findViewById<View>(R.id.turnToServerMember).setOnClickListener {
            serverVm?.run {
                ChannelMemberInfoRouter.openChannelMemberInfo(
                    this.id ?: "",
                    this.memberCount,
                    this.serverAdministrator
                )
            }
        }

        view.findViewById<ServerIconImageView>(R.id.ivServerIcon).setOnClickListener {
            serverVm?.let {serverVm ->
                serverVm.icon?.let {
                    // The preview only opens when the server has an icon, and the context is
                    // handed over through a weak reference.
                    helper.previewPicture(WeakReference(context), "", it)
                }
            }
        }
    }

}
