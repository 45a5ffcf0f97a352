/*
 * Maps a stored sticker to its view model.
 */
package app.channel.mapper

import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.vm.StickerVm

class StickerMapper {
    companion object converter {
        fun toStickerVm(sticker: Sticker): StickerVm {
            // The sticker id fills both id and stickerId, content is always "表情", and a null
            // format becomes empty.
            return StickerVm(
                description = sticker.description,
                id = sticker.id,
                stickerId = sticker.id,
                stickerSetId = sticker.stickerSetId,
                width = sticker.width,
                height = sticker.height,
                key = sticker.key,
                content = "表情",
                format = sticker.format ?: ""
            )
        }
    }
}
