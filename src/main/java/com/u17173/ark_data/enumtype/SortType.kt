/*
 * Integer codes that choose whether a sort applies to channels or to categories.
 */
package com.u17173.ark_data.enumtype

annotation class SortType {
    companion object {

        /**
         * 频道排序
         */
        const val CHANNEL = 0

        /**
         * 分组排序
         */
        const val CATEGORY = 1


    }
}
