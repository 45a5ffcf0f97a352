/*
 * Inflates a server-invite card for a message and fills it from the invite data. bind stores the
 * invite and sets the icon, title, member count and join button. The click handlers set up in init
 * read that stored invite, so a click before bind, or on an invite with no code, does nothing.
 * Clicking either the card or the join button opens server info for the invite link built from the
 * code.
 */
package app.message.embed

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.navigation.page.ServerInfoRouter
import app.net.ImageUrls
import app.ui.image.loadImage
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.InviteEmbedVm
import kotlinx.android.synthetic.main.message_item_embed_server_invite.view.*

class InviteEmbedHolder(var context: Context?, var parent: ViewGroup) {
    private var vm: InviteEmbedVm? = null
    val view: View = LayoutInflater.from(context)
            .inflate(R.layout.message_item_embed_server_invite, parent, false)

    init {

        view.setOnClickListener {
            vm?.inviteCode?.let {
                ServerInfoRouter.openServerInfoByUrl(ImageUrls.buildInviteLink(it))
            }
        }

        view.ivJoinState.setOnClickListener {
            vm?.inviteCode?.let {
                ServerInfoRouter.openServerInfoByUrl(ImageUrls.buildInviteLink(it))
            }
        }

    }

    fun bind(data: InviteEmbedVm) {
        vm = data
        // With no icon URL, the icon shows the default color with the server title as its text;
        // with one, the image is loaded and the title text is cleared.
        if (TextUtils.isEmpty(data.serverIcon)) {
            view.ivIcon.setImageResource(R.color.server_icon_default_color)
            view.ivIcon.setTitle(data.serverTitle ?: "")
        } else {
            view.ivIcon.loadImage(data.serverIcon)
            view.ivIcon.setTitle("")
        }

        view.tvTitle.text = data.serverTitle

        view.tvCount.text = "${data.serverMemberCount}人"

        // The join button gets the same colors and label on every bind, whatever the invite holds.
        val bgColor = ResourcesUtil.getColor(R.color.message_invite_joined_text)
        view.ivJoinState.setBackgroundColor(bgColor)
        val textColor =  ResourcesUtil.getColor(R.color.base_intro_text)
        view.ivJoinState.setTextColor(textColor)
        view.ivJoinState.text = "进入"
    }
}
