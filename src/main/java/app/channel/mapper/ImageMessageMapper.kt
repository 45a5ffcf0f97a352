/*
 * Converts an image attachment into an ImageVm whose preview info is keyed by the message id.
 */
package app.channel.mapper

import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.PreviewImageInfo
import java.io.File

class ImageMessageMapper {
    companion object {
        fun toImageVm(attachment: Attachment, msgId: String, validateText: String?): ImageVm {
            val file = File(attachment.url ?: "-")
            val previewImageInfo = PreviewImageInfo(msgId)
            previewImageInfo.originUrl = attachment.url
            // If the url names a file that exists on this device, the url itself is the thumbnail;
            // otherwise an imageslim query is appended. A null url leaves the thumbnail null, and
            // the "-" fallback only gives File a non-null path.
            previewImageInfo.thumbnailUrl =
                if (file.exists())
                    attachment.url
                else
                    attachment.url?.plus("?imageslim")
            val imageVm = ImageVm(
                null,
                fileName = attachment.filename,
                size = attachment.size ?: 0,
                url = attachment.url ?: "",
                width = attachment.width ?: 64,
                height = attachment.height ?: 64,
                name = "图片",
                type = attachment.mimeType,
                previewImageInfo = previewImageInfo,
                content = validateText
            )
            return imageVm
        }
    }
}
