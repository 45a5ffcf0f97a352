/*
 * Shows a channel's members grouped by role, reading them from a ChannelViewModel shared with the
 * host activity. initView fills in the title counts, then either shows the empty state or groups
 * the members off the main thread. It then binds a MultiTypeAdapter that draws user rows and
 * string group headers. Members, roles and server id are each read once and cached. The toolbar
 * back icon pops the navigation back stack.
 */
package com.u17173.ark_client_android.page.channel.member

import android.view.View

import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.common.data.member.grouping.MemberGroupHelper
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateFragment
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemMidDecoration
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModel
import com.u17173.ark_client_android.page.channel.member.viewbinder.ChannelMemberGroupViewBinder
import com.u17173.ark_client_android.page.channel.member.viewbinder.ChannelMemberViewBinder
import com.u17173.ark_data.model.ServerUser

import kotlinx.android.synthetic.main.channel_chat_fragment_member.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelMemberFragment : BaseStateFragment<BaseStateViewModel>() {
    /**
     * Built from the activity's store and factory, so this instance is not owned by the fragment;
     * the first access needs the fragment attached.
     */
    private val channelViewModel by createViewModelLazy(
        ChannelViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityViewModelFactoryProvider(this)
    )

    override fun getLayoutId() = R.layout.channel_chat_fragment_member

    /**
     * This fragment has no view model of its own; all its data comes from channelViewModel.
     */
    override fun getViewModel(): ChannelViewModel? = null

    override fun initView() {
        // Missing channel data counts as 0, so 3 online of 10 members shows as 群组成员(3/10), and no
        // data shows (0/0).
        updateTitleCount(channelViewModel.getChannelVm()?.onlineCount ?: 0, channelViewModel.getChannelVm()?.memberCount ?: 0)
        // Returning here skips the adapter setup and the hiding of waveSideBar further down.
        if (members.isEmpty()) {
            showEmpty()
            return
        }
        showLoading()
        // Tied to the view lifecycle, so the work is cancelled once the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // Group the members by role off the main thread
            val items = withContext(Dispatchers.Default) {
                // Gives one flat list that mixes ServerUser rows with String group labels.
                MemberGroupHelper.groupByRole(members, roles)
            }
            // Views may only be touched on the main thread.
            withContext(Dispatchers.Main) {
                showContent()
                var adapter = MultiTypeAdapter(items)
                // Each item class maps to a binder; the owner id falls back to "" when the channel
                // is unknown.
                adapter.register(ServerUser::class.java, ChannelMemberViewBinder(serverId,
                    channelViewModel.getChannelVm()?.ownerId ?: ""))
                adapter.register(String::class.java, ChannelMemberGroupViewBinder())
                rvMember.addItemDecoration(CommonItemMidDecoration(1, 1))
                rvMember.layoutManager =
                    LinearLayoutManager(requireContext(),
                        LinearLayoutManager.VERTICAL,
                        false)
                rvMember.adapter = adapter
            }
        }

        waveSideBar.visibility = View.GONE
    }

    private fun updateTitleCount(onlineCount: Int, memberCount: Int) {
        toolbarTitle.text = "群组成员($onlineCount/${memberCount})"
    }

    override fun observerData() {

    }

    override fun observerEvent() {


    }

    override fun unregisterEvent() {
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { findNavController().popBackStack(); }
    }

    /**
     * Each value is computed on first access and then kept, so later changes in the channel view
     * model are not seen here.
     */
    private val membersLazy = lazy { channelViewModel.getChannelVm()?.members ?: listOf<ServerUser>() }
    private val rolesLazy = lazy { channelViewModel.getChannelVm()?.roles ?: listOf() }
    private val serverIdLazy = lazy { channelViewModel.getChannelVm()?.serverId ?: "" }
    val members get() = membersLazy.value
    val roles get() = rolesLazy.value
    val serverId get() = serverIdLazy.value
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
