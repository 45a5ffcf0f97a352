package com.u17173.ark_data.model

/**
 * 贴纸消息
 */
data class SendStickerMessageParams(
    var sticker: Sticker?
) : SendMessageParams()
