package com.syvonia.scaffold.mvvm.list

/**
 * One row of a list changed: type 0 inserted, 1 removed, 2 changed (with payload for a partial bind).
 */
data class ChangeItemInfo<T>(
    val pos: Int,
    val data: T?,
    @ItemChangedType val type: Int = 2,
    val payload: Any? = null
)
