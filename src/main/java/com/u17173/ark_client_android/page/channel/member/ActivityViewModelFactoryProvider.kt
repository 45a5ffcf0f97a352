/*
 * Returns the host activity's default ViewModel factory on each call, letting a fragment build
 * activity-scoped view models.
 */
package com.u17173.ark_client_android.page.channel.member

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
