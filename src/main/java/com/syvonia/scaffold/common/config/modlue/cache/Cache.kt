package com.syvonia.scaffold.common.config.modlue.cache

/**
 * A key-value store kept in memory.
 */
interface Cache<K, V> {

    operator fun get(key: K): V?

    /**
     * Returns the value held before, if any.
     */
    fun put(key: K, value: V): V?

    /**
     * Returns the value removed, if any.
     */
    fun remove(key: K): V?

    fun containsKey(key: K): Boolean

    /**
     * Makes the cache of each type.
     */
    interface Factory {
        fun <K : Any, V : Any> build(type: CacheType): Cache<K, V>
    }
}
