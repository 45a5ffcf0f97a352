package com.u17173.ark_data.vm

/**
 * 消息时间
 *
 * @param createTime 发送时间（毫秒）
 * @param updateTime 最后修改时间（毫秒）
 * @param haveTime 与上一条消息相隔较久，需显示时间
 */
data class TimeVm(
    var createTime: Long? = null,
    var updateTime: Long? = null,
    var haveTime: Boolean = false
)
