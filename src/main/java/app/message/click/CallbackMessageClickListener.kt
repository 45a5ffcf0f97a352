package app.message.click

import android.text.TextUtils
import android.view.View
import com.u17173.ark_data.vm.MessageVm

/**
 * Plain clicks do nothing. Long clicks always return true, even with a null vm or empty id.
 */
class CallbackMessageClickListener(private var callback: (id: String?) -> Unit) : MessageClickListener {

    override fun onMessageClick(view: View, vm: MessageVm?) {

    }

    // A long click hands the message id to the callback, if the message has one.
    override fun onMessageLongClick(view: View, vm: MessageVm?): Boolean {
        if (vm != null) {
            if (TextUtils.isEmpty(vm.id)) {
                return true
            }
            callback.invoke(vm.id)
        }
        return true
    }
}
