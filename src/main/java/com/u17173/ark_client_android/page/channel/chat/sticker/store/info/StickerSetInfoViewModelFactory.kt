/*
 * Lets ViewModelProvider build a StickerSetInfoViewModel with a sticker id and a StickerApi, which
 * a no-argument constructor cannot supply; create ignores modelClass.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.StickerApi

class StickerSetInfoViewModelFactory(
    private val stickerId: String,
    private val stickerService: StickerApi
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return StickerSetInfoViewModel(stickerId, stickerService) as T
    }
}
