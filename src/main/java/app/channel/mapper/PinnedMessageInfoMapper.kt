/*
 * Builds a PinnedMessageInfo from a PinnedMessage. If there is a latest unread pinned message, it
 * is mapped through MessageMapper and tagged with the name and id of the user who pinned it. The
 * pinned count is copied whether or not that message exists.
 */
package app.channel.mapper

import android.text.TextUtils

import com.u17173.ark_data.model.PinnedMessage
import com.u17173.ark_data.vm.PinnedMessageInfo

class PinnedMessageInfoMapper {
    companion object {
        fun toPinnedMessageInfo(pinnedMessage: PinnedMessage): PinnedMessageInfo{
            val pinnedMessageInfo = PinnedMessageInfo()

            pinnedMessage.latestUnreadPinnedMessage?.let {
                val messageVm = MessageMapper.toMessageVm(it)

                if (it.pinnedUser != null) {
                    messageVm.apply {
                        // TextUtils.isEmpty treats null and "" alike, so a missing or blank alias
                        // falls back to the username. For example, alias "" with username "kim"
                        // gives "kim".
                        if (!TextUtils.isEmpty(it.pinnedUser?.alias)) {
                            pinnedUserName = it.pinnedUser?.alias
                        } else {
                            pinnedUserName = it.pinnedUser?.username
                        }
                        pinnedUserId = it.pinnedUser?.id
                    }
                }
                pinnedMessageInfo.messageVm = messageVm
            }
            pinnedMessageInfo.pinnedMessageCount = pinnedMessage.pinnedMessageCount
            return pinnedMessageInfo
        }
    }
}
