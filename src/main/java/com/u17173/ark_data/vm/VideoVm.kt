package com.u17173.ark_data.vm

import android.graphics.Bitmap
import com.u17173.ark_data.enumtype.MessageState

/**
 * 视频消息
 *
 * @param previewUrl 封面地址
 * @param bitmap 已加载的封面
 *
 * The second constructor takes the attachment mapper's names: url is videoUrl, thumbnail is
 * previewUrl and text is the summary shown as content (for example 视频).
 */
data class VideoVm(
    override var id: String = "",
    override var clientId: String = "",
    override var pinned: Boolean = false,
    override var user: UserVm? = null,
    override var time: TimeVm? = null,
    override var continuous: Boolean = false,
    override var edited: Boolean = false,
    override var state: Int = MessageState.succeed,
    override var reactions: MutableList<ReactionVm> = mutableListOf(),
    override var type: Int = 0,
    var videoUrl: String? = null,
    var filename: String? = null,
    var previewUrl: String? = null,
    var bitmap: Bitmap? = null,
    override var content: String? = null,
    override var pos: Int = 0,
    override var subscribeChannel: Boolean = false,
    override var channelId: String = "",
    override var quoteMessage: MessageVm? = null,
    override var pinnedUserName: String? = null,
    override var highlight: Boolean = false,
    override var pinnedUserId: String? = null
) : MessageVm() {

    constructor(
        url: String?,
        text: String?,
        filename: String?,
        thumbnail: String?
    ) : this(
        videoUrl = url,
        content = text,
        filename = filename,
        previewUrl = thumbnail
    )
}
