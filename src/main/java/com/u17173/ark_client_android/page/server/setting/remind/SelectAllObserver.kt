/*
 * Handles the result of setting every channel at once: it dismisses the loading dialog and, on a
 * non-null result, redraws every row and posts the view model's current channel list as a
 * ChannelListEvent.
 */
package com.u17173.ark_client_android.page.server.setting.remind

import androidx.lifecycle.Observer
import app.chat.events.ChannelListEvent
import app.bus.EventBus

/**
 * 更新选中状态
 */
class SelectAllObserver(
    private val model: ChannelRemindManagerViewModel,
    private val activity: ChannelRemindManagerActivity
) :Observer<Boolean?> {

    override fun onChanged(result: Boolean?) {
        activity.tipDialog.dismiss()
        // A null result only closes the dialog, and no event is posted when the channel list has
        // not loaded.
        if (result!=null){
            activity.adapter.notifyDataSetChanged()
            val channel = model.channels.value
                ?: return
            EventBus.get(ChannelListEvent::class.java)
                .post(ChannelListEvent(channel))
        }

    }

}
