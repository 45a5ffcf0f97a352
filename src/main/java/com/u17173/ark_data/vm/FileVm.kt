package com.u17173.ark_data.vm

import com.u17173.ark_data.enumtype.MessageState

/**
 * 文件消息
 *
 * @param size 文件大小（字节）
 * @param url 下载地址；发送中为本地路径
 * @param fileType 文件 MIME 类型
 *
 * The second constructor takes the attachment mapper's names: fileName is filename, type is the
 * MIME type and name is the summary shown as content (for example 文件).
 */
data class FileVm(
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
    var url: String? = null,
    var fileType: String? = null,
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
        fileName: String?,
        size: Long,
        url: String?,
        type: String?,
        name: String?
    ) : this(
        id = id ?: "",
        filename = fileName,
        size = size,
        url = url,
        fileType = type,
        content = name
    )
}
