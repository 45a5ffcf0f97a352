/*
 * Full-screen dialog that lets the user pick a channel of the current server as a mention target.
 * Channel groups come from the activity-scoped ServerViewModel and reach this fragment's own view
 * model through a factory. That view model flattens the groups and publishes them through
 * LiveData, and observerData pushes each emission into the adapter. Tapping a row posts a
 * ChannelNameEvent on the EventBus and closes the dialog; the toolbar back icon closes it without
 * posting.
 */
package com.u17173.ark_client_android.page.channel.mention.channel

import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.channel.mention.channel.viewbinder.MentionChannelViewBinder
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_data.vm.ChannelVm
import kotlinx.android.synthetic.main.channel_activity_mention_channel.*
import app.chat.events.ChannelNameEvent
import app.bus.EventBus

class ChannelMentionChannelFragment :
    BaseDialogFragment<ChannelMentionChannelViewModel>() {

    private val serverViewModel: ServerViewModel by activityViewModels()
    /**
     * Read once on first access; when no server is loaded, the list and the dialog stay empty.
     */
    private val channelGroups by lazy {
        serverViewModel.server?.channelGroupVm ?: emptyList()
    }

    private val channelAdapter by lazy {
        MultiTypeAdapter()
    }

    override fun initDialog() {
        // The window can be null before the dialog exists, in which case sizing is skipped.
        dialog?.window?.run {
            attributes = attributes.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun initView() {
        toolbarTitle.text = "频道列表"

        // 初始化列表
        rvChannel.run {
            adapter = channelAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }

        // 注册 ViewBinder
        channelAdapter.register(ChannelVm::class.java, MentionChannelViewBinder { channelVm ->
            val id = channelVm.id ?: ""
            val title = channelVm.title ?: ""
            // A null id or title is posted as an empty string, and the event goes out before the
            // back stack pops.
            EventBus.get(ChannelNameEvent::class.java).post(ChannelNameEvent(id, title))
            findNavController().popBackStack()
        })
    }

    override fun getViewModel(): ChannelMentionChannelViewModel? {
        val owner = this
        val factory =
            ChannelMentionChannelViewModelFactory(channelGroups)
        // The provider is scoped to this fragment, so the factory and its channel groups are used
        // only when the view model is first created.
        return ViewModelProvider(owner, factory).get(ChannelMentionChannelViewModel::class.java)
    }

    override fun observerData() {
        // Each emission replaces the adapter's whole list and redraws every row.
        mViewModel?.channelsLiveData?.observe(this, Observer { channels ->
            channelAdapter.items = channels
            channelAdapter.notifyDataSetChanged()
        })
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    override fun unregisterEvent() {
    }

    override fun getLayoutId(): Int = R.layout.channel_activity_mention_channel

    override fun getTheme(): Int = R.style.FullScreenDialog

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
