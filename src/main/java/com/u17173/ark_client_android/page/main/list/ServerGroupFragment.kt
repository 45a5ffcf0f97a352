package com.u17173.ark_client_android.page.main.list

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The main page's first tab, the user's servers and their channels. Its content is not written yet: it holds the
 * server, channel and link type that the main page was opened with.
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
}
