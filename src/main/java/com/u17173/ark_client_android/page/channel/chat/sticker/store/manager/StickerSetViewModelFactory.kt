/*
 * Whatever modelClass is asked for, create returns a StickerSetManagerViewModel built around the
 * given sticker API, cast to T.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.manager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.StickerApi

class StickerSetViewModelFactory(private val stickerService: StickerApi) :
        ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return StickerSetManagerViewModel(stickerService) as T
    }

}
