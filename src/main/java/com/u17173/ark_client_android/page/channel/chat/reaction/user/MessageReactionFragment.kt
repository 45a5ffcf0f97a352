/*
 * Shows every reaction on one message as tabbed pages. The message id comes from the navigation
 * arguments. The view model is built through a factory from the message repository and that id.
 * When its reactions LiveData emits, a ViewPager adapter is created, the TabLayout is linked to
 * it, and each tab gets a custom view showing the emoji and its count. The toolbar's back icon
 * pops the navigation stack.
 */
package com.u17173.ark_client_android.page.channel.chat.reaction.user

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import app.data.ServiceHub
import com.google.android.material.tabs.TabLayout
import com.syvonia.scaffold.mvvm.state.BaseStateFragment
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.chat.reaction.adapter.ReactionPageAdapter
import com.u17173.ark_data.vm.ReactionVm

class MessageReactionFragment : BaseStateFragment<MessageReactionViewModel>() {

    /**
     * Falls back to an empty string when there are no arguments or the bundled id is null. If the
     * key is missing altogether, fromBundle throws.
     */
    private val messageId: String by lazy { arguments?.let { MessageReactionFragmentArgs.fromBundle(it).messageId ?: "" } ?: "" }

    override fun getViewModel() =
        ViewModelProvider(this, MessageReactionViewModelFactory(ServiceHub.getInstance().messageRepository, messageId))[MessageReactionViewModel::class.java]

    override fun getLayoutId() = R.layout.channel_chat_all_user_reaction

    override fun observerEvent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun registerEvent() {
        requireView().findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            findNavController().popBackStack()
        }
    }

    override fun unregisterEvent() {
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.toolbarTitle).text = "所有表态"
    }

    override fun observerData() {
        super.observerData()

        // Every emission rebuilds the adapter and all tabs from scratch.
        mViewModel?.reactions?.observe(this, Observer { reactions ->
            showReactions(reactions)
        })
    }

    private fun showReactions(reactions: List<ReactionVm>) {
        requireView().findViewById<ViewPager>(R.id.vpReactionUser).adapter = ReactionPageAdapter(childFragmentManager, messageId, reactions)
        requireView().findViewById<TabLayout>(R.id.tlReaction).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpReactionUser))
        // Keeps every page attached. With 3 reactions the limit is 2, so from any page the other
        // two stay alive. An empty list never reaches this line, because the view model posts only
        // non-empty results.
        requireView().findViewById<ViewPager>(R.id.vpReactionUser).offscreenPageLimit = reactions.size - 1

        // give each tab a custom view showing the emoji and its count
        reactions.forEachIndexed { index, reactionVm ->
            val tabAt = requireView().findViewById<TabLayout>(R.id.tlReaction).getTabAt(index)
            // The tab's view is passed only so that layout params resolve. With attachToRoot
            // false, the attaching is left to the customView assignment below.
            val layout = LayoutInflater.from(requireContext()).inflate(R.layout.channel_chat_page_item_all_reacion, tabAt?.view, false)
            layout?.findViewById<TextView>(R.id.tvEmoji)?.text = reactionVm.raw
            layout?.findViewById<TextView>(R.id.tvCount)?.text = reactionVm.count.toString()
            tabAt?.customView = layout
        }

    }

}
