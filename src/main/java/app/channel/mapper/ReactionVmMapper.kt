/*
 * Maps reactions to view models, taking the emoji id and raw text from the nested emoji, or null
 * when there is no emoji.
 */
package app.channel.mapper

import com.u17173.ark_data.model.Reaction
import com.u17173.ark_data.vm.ReactionVm

class ReactionVmMapper {
    companion object {
        fun toReactionVm(reaction: Reaction): ReactionVm {
            return ReactionVm(
                id = reaction.id,
                emojiId = reaction.emoji?.id,
                emoji = reaction.emoji?.raw,
                reactedCount = reaction.reactedCount,
                viewerHasReacted = reaction.viewerHasReacted
            )
        }

        /**
         * Null or empty input gives a new mutable empty list. Otherwise, reactions with a
         * reactedCount of zero or less are dropped; for example, counts 3, 0 and 1 give two view
         * models, in that order.
         */
        fun toReactionVmList(reactions: List<Reaction>?): MutableList<ReactionVm> {
            return if (reactions.isNullOrEmpty()) {
                ArrayList()
            } else {
                reactions.filter { it.reactedCount > 0 }.map {
                    toReactionVm(it)
                }.toMutableList()
            }

        }

    }
}
