/*
 * Shows a fixed toast message to the user and does nothing else.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import app.util.ToastUtils as ToastHelper

internal class ShowSendFailedCoroutine() {

    suspend fun run() {
        ToastHelper.showMessage("消息还未发送成功")
    }
}
