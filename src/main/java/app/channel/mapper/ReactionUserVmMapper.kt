/*
 * Converts reaction users into view models and sets removeReaction only for the entry whose id
 * matches the current session user, as UserSession reports it.
 */
package app.channel.mapper

import app.data.UserSession
import com.u17173.ark_data.model.ReactionUser
import com.u17173.ark_data.vm.ReactionUserVm

class ReactionUserVmMapper {

    companion object {
        fun toReactionUserVm(reactionUser: ReactionUser): ReactionUserVm {
            reactionUser.user?.run {
                // The false passed here is replaced at once by the UserSession check in apply.
                return ReactionUserVm(id, avatar, username, false, reactionUser.emoji).apply {
                    removeReaction = UserSession.isCurrentUser(id)
                }
            }
            // Reached only when reactionUser has no user; the result is a ReactionUserVm built
            // from defaults. toReactionUserVmList skips such entries instead of producing these
            // blanks.
            return ReactionUserVm()
        }

        fun toReactionUserVmList(reactionUsers: List<ReactionUser>): List<ReactionUserVm> {
            val list = ArrayList<ReactionUserVm>()
            reactionUsers.forEach {
                if (it.user != null) {
                    list.add(toReactionUserVm(it))
                }
            }
            return list
        }

    }
}
