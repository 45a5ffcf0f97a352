/*
 * Integer status codes for a message: loading, succeeded or failed.
 */
package com.u17173.ark_data.enumtype

annotation class MessageState {
    companion object {
        const val loading = 0
        const val succeed = 1
        const val failed = 2
    }
}
