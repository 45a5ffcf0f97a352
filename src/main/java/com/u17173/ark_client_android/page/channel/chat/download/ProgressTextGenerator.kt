/*
 * Formats bar progress as a whole percent of maxValue, so 30 of 200 shows "15%".
 */
package com.u17173.ark_client_android.page.channel.chat.download

import com.qmuiteam.qmui.widget.QMUIProgressBar

object ProgressTextGenerator : QMUIProgressBar.QMUIProgressBarTextGenerator {
    override fun generateText(progressBar: QMUIProgressBar?, value: Int, maxValue: Int): String = "${(value.toFloat() / maxValue * 100).toInt()}%"
}
