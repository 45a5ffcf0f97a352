/*
 * Int constants naming which input panel is open (sticker list, none, more panel or soft
 * keyboard), kept on an annotation with runtime retention.
 */
package com.u17173.ark_client_android.page.channel.chat.panel

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Open & close panel types.
 */
@Retention(value = AnnotationRetention.RUNTIME)
annotation class PanelType {


    companion object {

        /**
         * 表情列表
         */
        const val STICKER = 0

        /**
         * 没有面板
         */
        const val NONE = 1

        /**
         * 工具面板
         */
        const val MORE = 2

        /**
         * 软键盘
         */
        const val KEYBOARD = 3

    }

}
