/*
 * Gives a pager one user-reaction list page for each reaction tab of a single message. The pager
 * keeps only the visible page resumed.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.u17173.ark_client_android.page.channel.chat.reaction.user.list.UserReactionListFragment
import com.u17173.ark_data.vm.ReactionVm

class ReactionPageAdapter(
    fm: FragmentManager,
    private val messageId: String,
    private val tabs: List<ReactionVm>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * A tab with a null emojiId falls back to an empty id, so its page is still created.
     */
    override fun getItem(position: Int): Fragment = UserReactionListFragment.Factory
        .create(
            emojiId = tabs[position].emojiId ?: "",
            messageId = messageId
        )

    /**
     * The page count follows the tab list, so every position passed to getItem indexes a valid
     * tab.
     */
    override fun getCount(): Int = tabs.size
}
