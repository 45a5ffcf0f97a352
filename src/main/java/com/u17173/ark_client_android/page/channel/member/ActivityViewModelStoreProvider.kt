/*
 * Returns the host activity's ViewModelStore on each call, so view models kept in it are shared
 * across the activity.
 */
package com.u17173.ark_client_android.page.channel.member

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(private val fragment: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
