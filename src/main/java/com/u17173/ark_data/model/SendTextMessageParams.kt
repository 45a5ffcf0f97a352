package com.u17173.ark_data.model

import com.u17173.ark_data.vm.MentionRange
import com.u17173.ark_data.vm.MessageVm

/**
 * 文本消息；mentions are the ranges marked in the input box.
 */
data class SendTextMessageParams(
    override var content: String?,
    var mentionRanges: ArrayList<MentionRange> = ArrayList(),
    override var quoteMessage: MessageVm? = null
) : SendMessageParams() {
    override val mentions: List<MentionRange>
        get() = mentionRanges
}
