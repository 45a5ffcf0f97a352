/*
 * Integer codes for a file download's lifecycle: start, success, failure, cancel and in-progress.
 * DOWNING is 4, numbered after the terminal states.
 */
package com.u17173.ark_data.enumtype

/**
 * 文件下载状态
 */
annotation class FileDownState {
    companion object {
        /**
         * 开始
         */
        const val START = 0


        /**
         * 成功
         */
        const val SUCCEED = 1

        /**
         * 错误
         */
        const val FAILED = 2

        /**
         * 取消
         */
        const val CANCEL = 3


        /**
         * 下载中
         */
        const val DOWNING = 4
    }
}
