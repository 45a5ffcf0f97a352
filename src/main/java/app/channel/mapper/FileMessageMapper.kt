/*
 * Converts a file attachment into a FileVm for showing a file message.
 */
package app.channel.mapper

import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.vm.FileVm

class FileMessageMapper {
    companion object {
        fun toFileVm(attachment: Attachment, content: String?): FileVm {
            val fileVm = FileVm(
                null,
                fileName = attachment.filename,
                size = attachment.fsize ?: 0,
                url = attachment.url,
                type = attachment.mimeType,
                name = "文件"
            )
            return fileVm
        }
    }

}
