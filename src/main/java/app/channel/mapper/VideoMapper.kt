package app.channel.mapper

import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.vm.VideoVm

class VideoMapper {
    companion object {

        fun toVideoVm(attachment: Attachment, channelId: String?): VideoVm {
            val thumb = if (attachment.url?.startsWith("http") == true) {
                attachment.url + "?vframe/jpg/offset/1/"
            } else {
                attachment.url
            }
            return VideoVm(
                url = attachment.url,
                text = "视频",
                filename = attachment.filename,
                thumbnail = thumb
            )
        }
    }
}
