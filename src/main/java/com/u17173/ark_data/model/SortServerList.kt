package com.u17173.ark_data.model

/**
 * 服务器列表的新排序
 */
data class SortServerList(var serverIds: List<Int>)
