/*
 * Returns the activity's store, so a fragment resolving view models through it gets the activity's
 * instances.
 */
package com.u17173.ark_client_android.page.server.dialog

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
