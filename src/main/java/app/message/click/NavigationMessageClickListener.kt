/*
 * Turns message clicks into event-bus posts. A click posts the message's id and create time, then
 * pops the navigation back stack. A long click posts the whole message. A null message is ignored.
 */
package app.message.click

import android.view.View
import androidx.navigation.findNavController
import app.chat.events.MessageEvent
import app.chat.events.MessageTimeEvent
import com.u17173.ark_data.vm.MessageVm
import app.bus.EventBus

class NavigationMessageClickListener : MessageClickListener {
    override fun onMessageClick(view: View, vm: MessageVm?) {
        if (vm != null) {
            // A message without a create time is posted with time 0.
            EventBus.get(MessageTimeEvent::class.java).post(
                    MessageTimeEvent(id = vm.id, time = vm.time?.createTime ?: 0L)
            )

            view.findNavController().popBackStack()
        }
    }

    override fun onMessageLongClick(view: View, vm: MessageVm?): Boolean {
        if (vm != null) {
            EventBus.get(MessageEvent::class.java).post(MessageEvent(vm))
        }
        // Returns true even when the message is null, so the long click always counts as handled.
        return true
    }
}
