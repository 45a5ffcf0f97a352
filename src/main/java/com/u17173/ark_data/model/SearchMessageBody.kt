package com.u17173.ark_data.model

/**
 * 消息搜索关键字
 */
data class SearchMessageBody(var title: String) {
    /** Sent as the search's title query, as its text. */
    override fun toString() = title
}
