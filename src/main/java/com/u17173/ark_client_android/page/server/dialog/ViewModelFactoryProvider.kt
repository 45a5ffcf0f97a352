/*
 * Supplies the activity's default factory, so view models created through it are built the same
 * way as the activity's own.
 */
package com.u17173.ark_client_android.page.server.dialog

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
}
