package com.u17173.ark_data.vm

import com.u17173.ark_data.model.SendMessageParams

/**
 * 发送队列中的一条消息
 *
 * @param sendMessageParams 发送参数
 * @param previewMessageVm 发送完成前显示在列表里的消息
 * @param uploMessageVm 服务器返回的消息，发送成功后才有
 */
data class SendPendingMessage(
    var sendMessageParams: SendMessageParams,
    var previewMessageVm: MessageVm,
    var uploMessageVm: MessageVm?
)
