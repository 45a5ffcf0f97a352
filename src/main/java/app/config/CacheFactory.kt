/*
 * Creates scaffold caches by type: GLOBAL_EXTRAS gets a PermanentCache and every other type an
 * LruCache. Both are sized by that type's calculateCacheSize for the application.
 */
package app.config

import android.app.Application
import com.syvonia.scaffold.common.config.modlue.cache.Cache
import com.syvonia.scaffold.common.config.modlue.cache.CacheType
import com.syvonia.scaffold.common.config.modlue.cache.LruCache
import com.syvonia.scaffold.common.config.modlue.cache.PermanentCache

class CacheFactory(private val application: Application) : Cache.Factory{

    override fun <K : Any, V : Any> build(type: CacheType): Cache<K, V> {
        return if (type == CacheType.GLOBAL_EXTRAS) PermanentCache<K, V>(
            type.calculateCacheSize(
                application
            )
        ) else LruCache<K, V>(type.calculateCacheSize(application))
    }
}
