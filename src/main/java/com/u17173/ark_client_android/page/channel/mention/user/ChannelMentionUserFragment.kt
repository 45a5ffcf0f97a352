/*
 * Shows the channel's members in a full-screen dialog so the user can pick one to mention. Picking
 * a member posts a name event on the message bus and closes the dialog. Members are read lazily
 * from the activity-scoped channel view model and passed, through a factory, to this dialog's own
 * view model. That view model's member list drives the adapter and the letter decoration, and the
 * side bar asks it where a letter starts so the list can scroll there.
 */
package com.u17173.ark_client_android.page.channel.mention.user

import android.text.TextUtils
import android.view.WindowManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.events.UserNameEvent as MentionUserEvent
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.ServerUserItemDecoration
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModel
import com.u17173.ark_client_android.page.channel.mention.user.viewbinder.ChannelMentionUserViewBinder
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.model.ServerUserVm
import app.bus.EventBus as MessageBus
import kotlinx.android.synthetic.main.channel_chat_fragment_member.*

class ChannelMentionUserFragment : BaseDialogFragment<ChannelUserMentionViewModel>() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private val adapter by lazy {
        MultiTypeAdapter()
    }

    /**
     * Channel VM
     */
    private val channelViewModel by activityViewModels<ChannelViewModel>()

    /**
     * 服务器成员
     */
    private val members: List<ServerUser> by lazy {
        // Falls back to an empty list when the channel view model has no channel data; the value
        // is read once, so later member changes do not reach this dialog.
        channelViewModel.getChannelVm()?.members ?: emptyList()
    }

    private val itemDecoration by lazy {
        ServerUserItemDecoration(ScreenUtil.dp2px(20f))
    }

    override fun getLayoutId(): Int {
        return R.layout.channel_chat_fragment_member
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialog;
    }

    // Makes the window match the parent in width and height, on top of the full-screen theme.
    override fun initDialog() {
        dialog?.window?.let {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            it.attributes = lp
        }
    }

    override fun initView() {
        toolbarTitle.text = "群组成员"

        rvMember?.addItemDecoration(itemDecoration)
        // A tapped row posts its id and username, with null replaced by an empty string, then
        // dismisses so each opening sends at most one mention.
        adapter.register(ServerUserVm::class.java, ChannelMentionUserViewBinder {
            MessageBus.channel(MentionUserEvent::class.java)
                .post(MentionUserEvent(it.id ?: "", it.username ?: ""))
            dismiss()
        })

        linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvMember.layoutManager = linearLayoutManager
        rvMember?.adapter = adapter
    }

    override fun getViewModel(): ChannelUserMentionViewModel? {
        // Building the factory reads members, which triggers the lazy lookup in the channel view
        // model.
        return ViewModelProvider(this, ChannelUserMentionViewModelFactory(members)).get(
            ChannelUserMentionViewModel::class.java
        )
    }

    override fun observerData() {
        mViewModel?.getMemberList()?.observe(this) {
            // The provider is replaced on each emission so it indexes the latest list; a space
            // letter gives an empty string for that row.
            itemDecoration.setLetterProvider { position ->
                if (it[position].letter == ' ') "" else it[position].letter.toString()
            }
            adapter.items = it
            // The whole item list is swapped, so the entire list is redrawn.
            adapter.notifyDataSetChanged()
        }
    }

    override fun observerEvent() {

    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener {
            // The back icon pops the navigation back stack instead of calling dismiss.
            findNavController().popBackStack()
        }
        waveSideBar.setOnSelectIndexItemListener {
            // Empty selections are skipped because first() would throw on an empty string.
            if (TextUtils.isEmpty(it)) {
                return@setOnSelectIndexItemListener
            }
            //滚动RecyclerView到索引位置
            mViewModel?.getLetterPosition(it.first())?.let { position ->
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    override fun unregisterEvent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
