package com.u17173.ark_client_android.page.main.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bus.EventBus
import app.navigation.page.ServerCreateRoute
import app.chat.events.FlagEvent
import app.chat.events.ServerHomepageEvent
import app.chat.events.ServerIdHolder
import app.chat.events.ServerIdPayload
import app.chat.events.ServerIdRefEvent
import app.chat.events.ServerVmEvent
import app.chat.events.ServerVmHolder
import app.chat.events.ServerVmPlaceholderEvent
import app.chat.events.ServerVmRefEvent
import app.server.view.ServerCardView
import app.server.view.ServerInfoView
import app.ui.image.loadTitleImage
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.imageview.ServerIconImageView
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModel
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_client_android.page.server.adpter.ServerChannelExpandAdapter
import com.u17173.ark_client_android.page.server.adpter.ServerPageAdapter
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.ServerVm

/**
 * The main page's first tab: the user's servers down the left; the open one on the right, its channels by group (a
 * tap on a channel opens its chat over the tabs, a tap on the server's name its menu) and, a page further, its
 * homepage. Opens the server and channel that the main page was opened with, else the server picked last, else the
 * first one.
 */
class ServerGroupFragment : Fragment() {

    companion object {
        fun newInstance(serverId: String, channelId: String, type: String): ServerGroupFragment =
            ServerGroupFragment().apply {
                arguments = Bundle().apply {
                    putString("server_id", serverId)
                    putString("channel_id", channelId)
                    putString("type", type)
                }
            }
    }

    private val serverGroupViewModel by activityViewModels<ServerGroupViewModel>()
    private val serverViewModel by activityViewModels<ServerViewModel>()
    private val channelViewModel by activityViewModels<ChannelViewModel>()

    /**
     * The channel the main page was opened with, opened once its server has been loaded.
     */
    private var pendingChannelId = ""

    private val serverAdapter = ServerAdapter()

    private lateinit var channelAdapter: ServerChannelExpandAdapter
    private lateinit var serverInfoView: ServerInfoView
    private lateinit var serverCardView: ServerCardView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.main_fragment_server_group, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pendingChannelId = arguments?.getString("channel_id") ?: ""
        val channelPage = layoutInflater.inflate(R.layout.server_layout_channel, view as ViewGroup, false)
        val cardPage = layoutInflater.inflate(R.layout.server_layout_card, view, false)

        channelAdapter = ServerChannelExpandAdapter(requireContext(), { openChannel(it) }, {})
        serverInfoView = ServerInfoView(requireContext(), channelPage).apply {
            bindChannelAdapter(channelAdapter)
            bindRemindSettingClick()
        }
        serverCardView = ServerCardView(requireContext(), cardPage).apply {
            setupRecyclers()
            bindClickListeners()
        }
        channelPage.findViewById<View>(R.id.llServerHeader).setOnClickListener {
            if (serverViewModel.server != null) {
                requireActivity().findNavController(R.id.chatFragmentContent).navigate(R.id.serverSettingDialog)
            }
        }
        view.findViewById<View>(R.id.tvServerAdd).setOnClickListener { ServerCreateRoute.navigate() }
        view.findViewById<ViewPager>(R.id.vpServer).adapter = ServerPageAdapter(channelPage, cardPage)
        view.findViewById<RecyclerView>(R.id.rvServer).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = serverAdapter
        }

        serverGroupViewModel.servers.observe(viewLifecycleOwner) { showServers(it) }
        serverViewModel.serverLiveData.observe(viewLifecycleOwner) { showServer(it) }
        observeEvents()
        serverGroupViewModel.loadServers()
    }

    private fun observeEvents() {
        // a server created, joined or entered elsewhere becomes the open one
        EventBus.get(ServerVmEvent::class.java).observe(viewLifecycleOwner) { openServer(it.serverVm.id) }
        EventBus.get(ServerVmRefEvent::class.java).observe(viewLifecycleOwner) { openServer(it.serverVm.id) }
        EventBus.get(ServerVmPlaceholderEvent::class.java).observe(viewLifecycleOwner) { openServer(it.serverVm.id) }
        EventBus.get(ServerIdHolder::class.java).observe(viewLifecycleOwner) { openServer(it.serverId) }
        // a server left or dissolved leaves the list
        EventBus.get(ServerIdPayload::class.java).observe(viewLifecycleOwner) { serverGroupViewModel.loadServers() }
        EventBus.get(ServerVmHolder::class.java).observe(viewLifecycleOwner) { serverGroupViewModel.loadServers() }
        EventBus.get(ServerIdRefEvent::class.java).observe(viewLifecycleOwner) { serverGroupViewModel.markServerRead(it.serverId) }
        EventBus.get(ServerHomepageEvent::class.java).observe(viewLifecycleOwner) {
            view?.findViewById<ViewPager>(R.id.vpServer)?.currentItem = 1
        }
        EventBus.get(FlagEvent::class.java).observe(viewLifecycleOwner) {
            if (it.isLoadData) serverGroupViewModel.loadServers()
        }
    }

    private fun openServer(serverId: String?) {
        if (serverId.isNullOrEmpty()) return
        serverGroupViewModel.accept(serverId)
        serverGroupViewModel.loadServers()
    }

    /**
     * Shows the list and opens the picked server (the first when the picked one is not in the list), read again so its
     * channels and unread counts are current.
     */
    private fun showServers(servers: List<ServerVm>) {
        val selected = servers.firstOrNull { it.id == serverGroupViewModel.selectedServerId } ?: servers.firstOrNull()
        serverAdapter.servers = servers
        serverAdapter.notifyDataSetChanged()
        view?.findViewById<View>(R.id.tvServerEmpty)?.visibility = if (selected == null) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.vpServer)?.visibility = if (selected == null) View.INVISIBLE else View.VISIBLE
        if (selected == null) {
            serverViewModel.server = null
            return
        }
        serverViewModel.loadServer(selected.id!!)
    }

    private fun showServer(server: ServerVm) {
        serverAdapter.notifyDataSetChanged()
        serverInfoView.bindServer(server)
        serverCardView.bindServer(server)
        channelAdapter.setList(server.channelGroupVm ?: emptyList())
        if (pendingChannelId.isNotEmpty()) {
            val channel = server.channelGroupVm?.flatMap { it.items }?.firstOrNull { it.id == pendingChannelId }
            pendingChannelId = ""
            channel?.let { openChannel(it) }
        }
    }

    /**
     * Makes the channel the open one; the main page then opens its chat.
     */
    private fun openChannel(channel: ChannelVm) {
        channelViewModel.selectChannel(channel.id ?: "")
        channelViewModel.channelLiveData.value = channel
    }

    private inner class ServerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var servers: List<ServerVm> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.main_recycle_item_server, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val server = servers[position]
            val item = holder.itemView
            item.findViewById<ServerIconImageView>(R.id.ivServerIcon).loadTitleImage(server.icon, server.title)
            item.findViewById<View>(R.id.vSelected).visibility =
                if (server.id == serverGroupViewModel.selectedServerId) View.VISIBLE else View.INVISIBLE
            val unread = server.serverUnread.normalUnreadCount
            item.findViewById<TextView>(R.id.tvServerUnread).apply {
                visibility = if (unread > 0) View.VISIBLE else View.GONE
                text = if (unread > 99) "99+" else unread.toString()
            }
            item.setOnClickListener {
                serverGroupViewModel.accept(server.id ?: "")
                showServers(servers)
            }
        }

        override fun getItemCount(): Int = servers.size
    }
}
