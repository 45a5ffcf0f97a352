/*
 * Integer user kinds with SOURCE retention. These values do not line up with MessageType:
 * SYSTEM_PINNED is 3 here but 2 there.
 */
package com.u17173.ark_data.enumtype

/**
 * 用户类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UserType {
    companion object {

        /**
         * 被订阅者
         */
        const val SUBSCRIPTION = 0


        /**
         * 系统欢迎
         */
        const val SYSTEM_WELCOME = 1

        /**
         * 普通用户
         */
        const val NORMAL = 2

        /**
         * 系统置顶
         */
        const val SYSTEM_PINNED = 3


    }
}
