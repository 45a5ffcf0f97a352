/*
 * Binds the avatar, nickname and time of a message header: all three are visible only while
 * showUser is set and GONE otherwise.
 */
package app.channel.chat.user.viewholder

import android.view.View
import android.widget.TextView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.UserVm

open class NicknameTimeViewHolder(private val view: View, parentBaseMessageViewHolder: BaseMessageViewHolder<*>) :
    UserMessageViewHolder(view, parentBaseMessageViewHolder) {
    /**
     * Runs from the base setChildData before its type switch, which hides nickname and time again
     * for types 1 and 3.
     */
    override fun bindContent(userVm: UserVm) {
        view.findViewById<View>(R.id.flAvatar).visibility = if (userVm.showUser) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvNickname).run {
            visibility = if (userVm.showUser) {
                text = userVm.avatarVm?.alias
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        view.findViewById<TextView>(R.id.tvTime).visibility = if (userVm.showUser) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
