/*
 * A MultiTypeAdapter that carries the list's select-mode flag and the selected messages keyed by
 * integer.
 */
package com.u17173.ark_client_android.page.channel.chat.viewbinder

import android.util.SparseArray
import com.drakeet.multitype.MultiTypeAdapter
import com.u17173.ark_data.vm.MessageVm

class MultipleSelectAdapter: MultiTypeAdapter() {

    var selectMode = false
    val selectedArray = SparseArray<MessageVm>()

}
