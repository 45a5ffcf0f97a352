/*
 * Integer codes for who produced a message: a user, or a system welcome, pinned or subscribe
 * reminder. Value 3 is unassigned.
 */
package com.u17173.ark_data.enumtype

annotation class MessageType {
    companion object {

        /**
         * 用户发言
         */
        const val USER = 0

        /**
         *  系统提醒-欢迎提醒
         */
        const val SYSTEM_WELCOME = 1

        /**
         *  系统提醒-置顶提醒
         */
        const val SYSTEM_PINNED = 2

        /**
         *  系统提醒-关注提醒
         */
        const val SUBSCRIBE = 4

    }
}
