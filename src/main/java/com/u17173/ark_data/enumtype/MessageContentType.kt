/*
 * Integer codes for what a message body holds: image, emoji, text, pinned text, file or system
 * reminder. The values run 0 to 5 without gaps.
 */
package com.u17173.ark_data.enumtype

annotation class MessageContentType {
    companion object {

        /**
         * 图片
         */
        const val IMAGE = 0

        /**
         * Emoji
         */
        const val EMOJI = 1

        /**
         * 文本
         */
        const val TEXT = 2

        /**
         * 置顶文本
         */
        const val PINNED = 3


        /**
         * 文件
         */
        const val FILE = 4


        /**
         * 系统提醒
         */
        const val SYSTEM_REMIND = 5


    }
}
