/*
 * Builds a StickerViewModel for ViewModelProvider from the sticker API and upload source passed
 * in, plus the recent-emoji DAO taken from the ArkDatabase instance.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.StickerApi
import app.remote.api.UploadSource
import com.u17173.ark_data.database.ArkDatabase

class StickerViewModelFactory(
    private val stickerDataService: StickerApi,
    private val uploadService: UploadSource
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is not checked: a StickerViewModel is returned for any request, and the
        // unchecked cast makes it pass as T.
        return StickerViewModel(
            stickerDataService,
            uploadService,
            ArkDatabase.instance.getRecentEmojiDao()
        ) as T
    }
}
