package com.syvonia.scaffold.common.config.modlue.cache

/**
 * Keeps every entry until it is removed; initialSize only sizes the table.
 */
class PermanentCache<K, V>(initialSize: Int) : Cache<K, V> {

    private val map = HashMap<K, V>(initialSize)

    @Synchronized
    override fun get(key: K): V? = map[key]

    @Synchronized
    override fun put(key: K, value: V): V? = map.put(key, value)

    @Synchronized
    override fun remove(key: K): V? = map.remove(key)

    @Synchronized
    override fun containsKey(key: K): Boolean = map.containsKey(key)
}
