/*
 * Groups the integer codes for a page's display states. The annotation has source retention, so it
 * exists only at compile time and the states travel as plain Ints at runtime.
 */
package com.syvonia.state

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 *描述:状态模式，加载中，加载成功，加载失败等
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ViewState {
    companion object {
        /**
         * 加载中
         */
        const val LOADING = 1

        /**
         * 加载成功
         */
        const val CONTENT = 2

        /**
         * 加载失败
         */
        const val LOAD_FAILED = 3

        /**
         * 空
         */
        const val EMPTY_DATA = 4
    }
}
