/*
 * Binds a header variant where showUser toggles only the avatar, while the nickname text is always
 * set from the alias; its visibility is changed only by the base class, for types 1 and 3.
 */
package app.channel.chat.user.viewholder

import android.view.View
import android.widget.TextView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.UserVm

class NicknameViewHolder(private val view: View,parentBaseMessageViewHolder:BaseMessageViewHolder<*>) :
    UserMessageViewHolder(view,parentBaseMessageViewHolder) {
    override fun bindContent(userVm: UserVm) {
        view.findViewById<View>(R.id.flAvatar).visibility = if (userVm.showUser) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvNickname).run {
            text = userVm.avatarVm?.alias
        }
    }
}
