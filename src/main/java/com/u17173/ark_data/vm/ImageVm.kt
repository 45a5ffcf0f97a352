package com.u17173.ark_data.vm

import android.graphics.Bitmap
import com.u17173.ark_data.enumtype.MessageState

/**
 * 图片消息
 *
 * @param mimeTye 图片 MIME 类型
 * @param bitmap 已加载的图片，供转发、预览时复用
 * @param previewImageInfo 大图预览信息
 * @param validateText 入群验证图片的说明文字
 *
 * The second constructor takes the attachment mapper's names: fileName is filename, type is the
 * MIME type, name is the summary shown as content (for example 图片) and content is validateText.
 */
data class ImageVm(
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
    var filename: String? = null,
    var size: Long = 0,
    var url: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var mimeTye: String? = null,
    var bitmap: Bitmap? = null,
    var previewImageInfo: PreviewImageInfo? = null,
    var validateText: String? = null,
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
        id: String?,
        fileName: String? = null,
        size: Long = 0,
        url: String = "",
        width: Int = 0,
        height: Int = 0,
        name: String?,
        type: String? = null,
        previewImageInfo: PreviewImageInfo? = null,
        content: String? = null
    ) : this(
        id = id ?: "",
        filename = fileName,
        size = size,
        url = url,
        width = width,
        height = height,
        mimeTye = type,
        previewImageInfo = previewImageInfo,
        content = name,
        validateText = content
    )
}
