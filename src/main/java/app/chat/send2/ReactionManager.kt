/*
 * Toggles emoji reactions on a message optimistically. The message's reaction list is changed in
 * place and updateReactionState is called, and only then is messageService called. toggleReaction
 * chooses between adding and removing by looking at the current entry for the emoji. Whenever the
 * list is non-empty, its last element is a placeholder; new entries go before it, and it is
 * cleared once it stands alone. Network errors are only reported, and the local change is kept.
 */
package app.chat.send2

import app.chat.events.EmojiEvent
import app.net.ErrorReporter
import app.remote.api.MessageApi
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.ReactionVm
import f.m.a.a

class ReactionManager(
    private val messageService: MessageApi,
    private val updateReactionState: (MessageVm) -> Unit
) {

    private fun insertPendingReaction(
        reactions: MutableList<ReactionVm>,
        emoji: Emoji
    ): ReactionVm {
        // Temporary id until the server returns the real reaction
        val reactionVm = ReactionVm(
            id = Int.MAX_VALUE.toString(),
            emojiId = emoji.id,
            emojiSmile = emoji.raw,
            count = 1,
            hasReacted = true
        )
        // A trailing placeholder entry; new reactions are inserted before it
        if (reactions.isEmpty()) {
            reactions.add(
                ReactionVm(
                    id = Int.MIN_VALUE.toString(),
                    emojiId = Int.MIN_VALUE.toString(),
                    emojiSmile = ""
                )
            )
        }
        // This assumes a non-empty list already ends with the placeholder. With [placeholder], the
        // new entry goes to index 0; with [r1, placeholder] it goes to index 1, giving [r1, new,
        // placeholder].
        reactions.add(reactions.size - 1, reactionVm)
        return reactionVm
    }

    private suspend fun removeReaction(message: MessageVm, reactionVm: ReactionVm?) {
        if (reactionVm == null) return
        // The count drops by one, and at zero the entry is removed, so [r, placeholder] becomes
        // [placeholder] and then an empty list.
        reactionVm.count--
        reactionVm.hasReacted = false
        if (reactionVm.count == 0) {
            message.reactions.remove(reactionVm)
            // Only the placeholder is left
            if (message.reactions.size == 1) {
                message.reactions.clear()
            }
        }
        // UI state is pushed before the network call, so the removal shows even if the call later
        // fails.
        updateReactionState(message)
        try {
            messageService.addReaction(message.id, reactionVm.emojiId ?: "")
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    suspend fun toggleReaction(message: MessageVm, emoji: Emoji) {
        // No entry means a pending one is inserted; an entry the user has reacted to is removed;
        // an entry with only other users' reactions gets its count raised and is marked as
        // reacted.
        val reaction = message.reactions.firstOrNull { it.emojiId == emoji.id }
        if (reaction == null) {
            addReaction(message, null, emoji)
        } else if (reaction.hasReacted) {
            removeReaction(message, reaction)
        } else {
            addReaction(message, reaction, emoji)
        }
    }

    private suspend fun addReaction(message: MessageVm, reactionVm: ReactionVm?, emoji: Emoji) {
        a.b(EmojiEvent::class.java).post(EmojiEvent(emoji))
        val localReactionVm = if (reactionVm != null) {
            reactionVm.count++
            reactionVm.hasReacted = true
            reactionVm
        } else insertPendingReaction(message.reactions, emoji)
        updateReactionState(message)
        try {
            // The server's id, hasReacted and count overwrite the optimistic values in the same
            // object, replacing the temporary Int.MAX_VALUE id.
            val result = messageService.getReaction(message.id, emoji.id ?: "")
            localReactionVm.id = result.id
            localReactionVm.hasReacted = result.hasReacted
            localReactionVm.count = result.count
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }
}
