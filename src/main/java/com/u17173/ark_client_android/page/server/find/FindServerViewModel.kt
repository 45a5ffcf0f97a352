/*
 * Bare view model for the find screen; it only keeps the given server API in service.
 */
package com.u17173.ark_client_android.page.server.find

import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.BaseViewModel

/**
 * @see FindServerActivity
 */
class FindServerViewModel(mService: ServerApi) : BaseViewModel() {
    val service = mService
    override fun onStart() {

    }
}
