/*
 * Click and long-click callbacks, each receiving the view and a nullable message.
 */
package app.message.click

import android.view.View
import com.u17173.ark_data.vm.MessageVm

interface MessageClickListener {
    fun onMessageClick(view: View, vm: MessageVm?)
    fun onMessageLongClick(view: View, vm: MessageVm?): Boolean
}
