/*
 * Builds navigation directions from the chat screen. Each nested action pairs a navigation action
 * id with a Bundle of its arguments. The companion factories create these actions. Value-style
 * equals, hashCode and toString make two directions with the same arguments compare and print
 * alike.
 */
package app.chat.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.u17173.ark_client_android.R

class ChatDirections {

    class ChatToMessageUserReactionAction(private val messageId: String?) : NavDirections {
        override fun getActionId(): Int {
            return R.id.actionChatToMessageUserReaction
        }

        override fun getArguments(): Bundle {
            return Bundle().apply {
                // A null messageId is still put under the same key, as a null string.
                putString("messageId", messageId)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Comparing runtime classes means a subclass instance never equals this one.
            if (other == null || this::class != other::class) {
                return false
            }
            return messageId == (other as ChatToMessageUserReactionAction).messageId
        }

        override fun hashCode(): Int {
            // A null id hashes to 0 here, which matches equals, because two null ids compare
            // equal.
            return messageId.hashCode()
        }

        override fun toString(): String {
            return "ActionChatToMessageUserReaction(messageId=$messageId)"
        }
    }

    /**
     * With the defaults, the action can be built with no arguments, giving an empty title, an
     * empty aroundId and false.
     */
    class ChatToPinnedAction(
        private val channelTitle: String = "",
        private val hasMessageMangerPermission: Boolean = false,
        private val aroundId: String = ""
    ) : NavDirections {

        override fun getActionId() = R.id.actionChatToPinned

        override fun getArguments(): Bundle {
            return Bundle().apply {
                putString("channelTitle", channelTitle)
                putBoolean("hasMessageMangerPermission", hasMessageMangerPermission)
                putString("aroundId", aroundId)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || this.javaClass != other.javaClass) {
                return false
            }
            return this.channelTitle == (other as ChatToPinnedAction).channelTitle &&
                    this.hasMessageMangerPermission == other.hasMessageMangerPermission &&
                    this.aroundId == other.aroundId
        }

        override fun hashCode(): Int {
            // The three fields are combined in order with the multiplier 31. For example, a title
            // hash of 2, true and an aroundId hash of 5 give (2*31+1)*31+5 = 1958.
            var i = this.channelTitle.hashCode() * 31
            i += (if (this.hasMessageMangerPermission) 1 else 0)
            return i * 31 + this.aroundId.hashCode()
        }

        override fun toString(): String {
            return "ActionChatToPinned(channelTitle=$channelTitle, hasMessageMangerPermission=$hasMessageMangerPermission, aroundId=$aroundId)"
        }

    }

    companion object {

        fun chatToMessageUserReaction(messageId: String?): NavDirections {
            return ChatToMessageUserReactionAction(messageId)
        }

        fun chatToPinned(
            channelTitle: String,
            hasMessageMangerPermission: Boolean,
            aroundId: String
        ): NavDirections {
            return ChatToPinnedAction(channelTitle, hasMessageMangerPermission, aroundId)
        }
    }

}
