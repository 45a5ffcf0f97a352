/*
 * Integer reminder levels numbered 0 to 3: badge, normal, weak, and no reminder at all.
 */
package com.u17173.ark_data.enumtype

annotation class RemindState {
    companion object {

        /**
         * 角标提醒
         */
        const val BADGE = 0

        /**
         * 正常提醒
         */
        const val NORMAL = 1

        /**
         * 弱提醒
         */
        const val WEAK = 2

        /**
         * 不提醒
         */
        const val NO_REMIND = 3
    }
}
