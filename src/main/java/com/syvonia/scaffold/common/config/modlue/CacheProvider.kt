/*
 * Holds one shared provider whose global cache comes from an injected factory, so inject must run
 * before globalCache is first read.
 */
package com.syvonia.scaffold.common.config.modlue

import com.syvonia.scaffold.common.config.modlue.cache.Cache
import com.syvonia.scaffold.common.config.modlue.cache.CacheType

import kotlin.jvm.JvmStatic

class CacheProvider {

    companion object {
        @get:JvmName("instanceOf")
        val instance: CacheProvider by lazy { CacheProvider() }

        @JvmStatic
        fun getInstance(): CacheProvider = instance
    }

    /**
     * Reading it before inject throws UninitializedPropertyAccessException.
     */
    lateinit var cacheFactory: Cache.Factory

    fun inject(cacheFactory: Cache.Factory) {
        this.cacheFactory = cacheFactory
    }

    /**
     * Built once from the factory present at first access, so a later inject does not rebuild it.
     */
    val globalCache: Cache<String, Any> by lazy {
        cacheFactory.build(CacheType.GLOBAL_EXTRAS)
    }


}
