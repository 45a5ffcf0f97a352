package com.syvonia.scaffold.common.config.modlue.cache

/**
 * Holds at most maxSize entries; putting one more drops the least recently used.
 */
class LruCache<K, V>(private val maxSize: Int) : Cache<K, V> {

    private val map = object : LinkedHashMap<K, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
    }

    @Synchronized
    override fun get(key: K): V? = map[key]

    @Synchronized
    override fun put(key: K, value: V): V? = map.put(key, value)

    @Synchronized
    override fun remove(key: K): V? = map.remove(key)

    @Synchronized
    override fun containsKey(key: K): Boolean = map.containsKey(key)
}
