/*
 * Maps update, create and delete operations to Chinese in-progress status strings.
 */
package com.u17173.ark_data.enumtype

annotation class OperationType {
    companion object {
        const val UPDATE = "正在提交中"
        const val CREATE = "正在创建中"
        const val DELETE = "正在删除中"
    }
}
