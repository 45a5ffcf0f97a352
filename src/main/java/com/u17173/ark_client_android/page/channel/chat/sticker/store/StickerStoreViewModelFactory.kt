/*
 * Supplies both API services to StickerStoreViewModel through a ViewModelProvider factory.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi
import app.remote.api.StickerApi

class StickerStoreViewModelFactory(
    private val stickerService: StickerApi,
    private val serverService : ServerApi
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is ignored: every request returns a new StickerStoreViewModel, cast unchecked to
     * T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = StickerStoreViewModel(
        stickerService,
        serverService
    ) as T

}
