/*
 * Base header binder for a user message. It wires avatar taps once in init. On each bind it
 * delegates nickname and time to the subclass's bindContent, then sets the role badge and picks
 * the avatar image by type. Listeners read childData at tap time, so they follow whatever was
 * bound last. Because the type switch runs after bindContent, types 1 and 3 always end with
 * nickname and time hidden, whatever the subclass chose.
 */
package app.channel.chat.user.viewholder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.events.UserIdEvent
import app.chat.events.UserNameEvent
import app.data.UserSession
import app.ui.image.loadAvatar
import app.ui.image.loadImage
import com.syvonia.scaffold.base.BaseChildViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.textview.RoleTextView
import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.UserVm

abstract class UserMessageViewHolder(private val view: View, parentBaseMessageViewHolder: BaseMessageViewHolder<*>) :
    BaseChildViewHolder<UserVm>(view, parentBaseMessageViewHolder) {

    init {
        view.apply {
            findViewById<View>(R.id.flAvatar).setOnClickListener {
                // Only type 2 posts the id event; a null avatarVm posts an empty id.
                childData?.also { data ->
                    if (data.type == 2) {
                        f.m.a.a.b(UserIdEvent::class.java).post(UserIdEvent(data.avatarVm?.userId ?: ""))
                    }
                }
            }
            findViewById<View>(R.id.flAvatar).setOnLongClickListener {
                childData?.also { data ->
                    // No long-click event for the current user's own avatar
                    if (data.type == 2 &&
                        !UserSession.isCurrentUser(data.avatarVm?.userId)
                    ) {
                        f.m.a.a.b(UserNameEvent::class.java)
                            .post(UserNameEvent(userId = data.avatarVm?.userId ?: "", username = data.avatarVm?.alias ?: ""))

                    }
                }
                // Returning true consumes every long press, even when nothing is posted, so the
                // click listener does not also fire.
                true
            }
        }
    }

    override fun setChildData(childItemData: UserVm) {
        super.setChildData(childItemData)
        bindContent(childItemData)

        view.findViewById<RoleTextView>(R.id.tvRoleName).run {
            val role = childItemData.showRole
            // The badge needs both a visible header and a role; for example, showUser false with a
            // role set still hides it.
            visibility = if (childItemData.showUser && role != null) {
                text = role.name
                // Color.parseColor throws IllegalArgumentException for a badgeColor it cannot
                // parse.
                setTextColor(Color.parseColor(role.badgeColor))
                View.VISIBLE
            } else View.GONE
        }

        // 0: subscription, 1: system welcome, 3: pinned, other: the user's own avatar
        when (childItemData.type) {
            0 -> {
                view.findViewById<View>(R.id.flAvatar).findViewById<ImageView>(R.id.ivAvatar).loadAvatar(R.drawable.channel_message_subscribe_avatar)
            }
            1 -> {
                view.findViewById<View>(R.id.flAvatar).findViewById<ImageView>(R.id.ivAvatar).loadImage(R.drawable.message_system_remind_welcome)
                view.findViewById<TextView>(R.id.tvNickname).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvTime).visibility = View.GONE
            }
            3 -> {
                view.findViewById<View>(R.id.flAvatar).findViewById<ImageView>(R.id.ivAvatar).loadImage(R.drawable.message_pinned)
                view.findViewById<TextView>(R.id.tvNickname).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvTime).visibility = View.GONE
            }
            else -> {
                // Type 2 and any unlisted type load the user's avatar, and nickname and time keep
                // what bindContent set.
                view.findViewById<View>(R.id.flAvatar).findViewById<ImageView>(R.id.ivAvatar).loadAvatar(childItemData.avatarVm?.avatar)
            }
        }

    }

    abstract fun bindContent(userVm: UserVm)
}
